/*
 * Registers a user by phone number over three steps, each shown as one of three panels
 * (firstLayout, secondLayout, thirdLayout) that response handlers swap between. gosecond asks the
 * server for a verification code, gothird checks the code the user typed, and onsubmit sends the
 * chosen password. All three post to the same endpoint through one Volley queue whose HTTP client
 * keeps a cookie store, so cookies set by one step go out with the next. The phone number saved by
 * gosecond in telNum is reused by every later request, so the steps depend on that call order. A
 * Handler-driven 60-second countdown starts once a code is sent, and onDestroy cancels it and
 * stops the queue.
 */
package com.elrono.ddxy;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpClientStack;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.elrono.util.ExitManager;
import com.elrono.util.IsTelephone;
import com.elrono.util.MyApplication;
import com.elrono.util.MyToast;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.CookieStore;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends Activity {
	/**
	 * Built once in initView on the cookie-keeping client; every request in this screen goes
	 * through it.
	 */
	private RequestQueue mQueue;
	private RelativeLayout firstLayout;
	private RelativeLayout secondLayout;
	private RelativeLayout thirdLayout;
	/**
	 * Rewritten each second by countdownRunnable, then turned into a resend button when the count
	 * reaches zero.
	 */
	private TextView countdown;
	private RelativeLayout backaction;
	String userName;
	private ImageView verifyIV;
	private Dialog dialog;
	/**
	 * Set by every gosecond call before validation, so a rejected number still overwrites it; it
	 * stays null until gosecond runs.
	 */
	private String telNum;
	MyApplication myApplication= MyApplication.getInstance();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		//保存当前界面
		ExitManager.getInstance().addActivity(this);
		initView();
	}
	
	private void initView() {
		//获取验证码的时间显示
		countdown = (TextView) findViewById(R.id.daojishi);
		
		//返回上一级
		backaction = (RelativeLayout) findViewById(R.id.back_action);
		backaction.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				RegisterActivity.this.finish();
			}
			
		});
		
		// Wrapping one DefaultHttpClient with a BasicCookieStore in an HttpClientStack makes the
		// queue keep cookies across requests, unlike Volley's default stack.
		DefaultHttpClient httpclient = new DefaultHttpClient();
		CookieStore cookieStore = new BasicCookieStore();
		httpclient.setCookieStore(cookieStore);
		HttpStack httpStack = new HttpClientStack(httpclient);
		
		mQueue = Volley.newRequestQueue(getApplicationContext(), httpStack);
		firstLayout = (RelativeLayout) findViewById(R.id.firstspan);
		secondLayout = (RelativeLayout) findViewById(R.id.secondspan);
		thirdLayout = (RelativeLayout) findViewById(R.id.thirdspan);

		
		
	}
	
	/**
	 * Checks for an empty number first, then the mobile format via IsTelephone.isMobile, and only
	 * then posts the number, both in the query string and as the "tel" form field.
	 */
	public void gosecond(View v) {
		EditText telphone = (EditText) findViewById(R.id.username_edit);
		String telNum = telphone.getText().toString();
		this.telNum=telNum;
		//验证用户名
		if ("".equals(telNum)) {
			MyToast.show(getApplicationContext(), "手机号不能为空");
		} else if (!IsTelephone.isMobile(telNum)) {
			MyToast.show(getApplicationContext(), "手机号格式不正确");
		}else{
				String url="https://signup.example/api/register.php?tel="+telNum;
				
				StringRequest request = new StringRequest(Method.POST, url,
						new Response.Listener<String>() {
							@Override
							public void onResponse(String response) {
								try {
									// 取出返回数据
									JSONObject responseobj = new JSONObject(
											response);
									// Only resultcode 200 counts as success; any other code shows
									// the server's "error" text, and a non-JSON body or a missing
									// key ends in the JSONException branch.
									if(200==responseobj.getInt("resultcode")){
										firstLayout.setVisibility(View.INVISIBLE);
										secondLayout.setVisibility(View.VISIBLE);
										thirdLayout.setVisibility(View.INVISIBLE);
										
										TextView yanzhengmayifasong = (TextView) findViewById(R.id.yanzhengmayifasong);
										yanzhengmayifasong.setText("验证码已发送到"+telNum);
										
										// Removing any pending tick first keeps a second tap from
										// starting a second chain that would count down twice per
										// second.
										handler.removeCallbacks(countdownRunnable);
										handler.postDelayed(countdownRunnable, 1000); // 1秒倒计时
									}else{
										MyToast.show(
												getApplicationContext(),
												responseobj.getString("error"));
									}
								} catch (JSONException e) {
									e.printStackTrace();
									MyToast.show(getApplicationContext(), "服务器返回数据有误");

								}
							}
						}, new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError error) {
								// Network or HTTP failures land here and leave the current panel
								// unchanged.
								Toast.makeText(getApplicationContext(),
										"数据连接失败，请检查网络连接", Toast.LENGTH_LONG)
										.show();

							}

						}) {
					// Supplies the POST form body; telNum here is the method's local copy captured
					// by the anonymous class.
					protected Map<String, String> getParams() {
						Map<String, String> params = new HashMap<String, String>();
						params.put("tel", telNum);

						return params;

					}
				};

				// 将请求添加到RequestQueue
				mQueue.add(request);
		}
	}
	
	
	/**
	 * Needs only a non-empty code; the number comes from the telNum field set earlier by gosecond.
	 */
	public void gothird(View v) {
		EditText duanxinyanzheng = (EditText) findViewById(R.id.duanxinyanzheng);
		final String shortmessage = duanxinyanzheng.getText().toString();
		//验证验证码
		if ("".equals(shortmessage)) {
			MyToast.show(getApplicationContext(), "验证码不能为空");
		}else{
				String url="https://signup.example/api/register.php?tel="+telNum+"&captcha="+shortmessage;
				
				StringRequest request = new StringRequest(Method.POST, url,
						new Response.Listener<String>() {
							@Override
							public void onResponse(String response) {
								try {
									// 取出返回数据
									JSONObject responseobj = new JSONObject(response);
									if(200 == responseobj.getInt("resultcode")){
										// Halts the countdown: the next tick sees stop and does
										// not repost itself, though one already-queued tick can
										// still update the text once.
										stop=true;
										firstLayout.setVisibility(View.INVISIBLE);
										secondLayout.setVisibility(View.INVISIBLE);
										thirdLayout.setVisibility(View.VISIBLE);
										
										TextView zhanghao = (TextView) findViewById(R.id.zhanghao);
										zhanghao.setText("注册手机号:"+telNum);
									}else{
										MyToast.show(
												getApplicationContext(),
												responseobj.getString("error"));
									}
								} catch (JSONException e) {
									e.printStackTrace();
									MyToast.show(getApplicationContext(), "服务器返回数据有误");
	
								}
							}
						}, new Response.ErrorListener() {
	
							@Override
							public void onErrorResponse(VolleyError error) {
								Toast.makeText(getApplicationContext(),
										"数据连接失败，请检查网络连接", Toast.LENGTH_LONG)
										.show();
	
							}
	
						}) {
					protected Map<String, String> getParams() {
						Map<String, String> params = new HashMap<String, String>();
						params.put("tel", telNum);
						params.put("captcha", shortmessage);
						return params;
	
					}
				};
	
				// 将请求添加到RequestQueue
				mQueue.add(request);
				
		}
	}
	
	
	
	/**
	 * The agreement box must be ticked, both password fields must be non-empty, and they must
	 * match exactly (case-sensitive) before the password is posted with the saved number.
	 */
	public void onsubmit(View view){
		
		CheckBox xieyi = (CheckBox) findViewById(R.id.xieyi);
		if(!xieyi.isChecked()){//非选中状态
			MyToast.show(getApplicationContext(), "请同意用户注册协议");
		}else{//选中状态
			EditText newpassword = (EditText) findViewById(R.id.newpassword);
			EditText password = (EditText) findViewById(R.id.passwordrepeat);
			
			final String newpasswordstr=newpassword.getText().toString();
			
			
			
			
			if ("".equals(newpasswordstr)) {
				MyToast.show(getApplicationContext(), "密码不能为空");
			}else if("".equals(password.getText().toString())){
				MyToast.show(getApplicationContext(), "确认密码不能为空");
			}else if(!newpasswordstr.equals(password.getText().toString())){
				MyToast.show(getApplicationContext(), "两次输入密码不同");
			}else{
					String url="https://signup.example/api/register.php?tel="+telNum;
					
					StringRequest request = new StringRequest(Method.POST, url,
							new Response.Listener<String>() {
								@Override
								public void onResponse(String response) {
									try {
										// 取出返回数据
										JSONObject responseobj = new JSONObject(
												response);
										
										if(200 == responseobj.getInt("resultcode")){
											MyToast.show(getApplicationContext(), "注册成功");
											// On success the activity closes itself, ending the
											// flow.
											RegisterActivity.this.finish();
										}else{
											MyToast.show(getApplicationContext(),responseobj.getString("error"));
										}
									} catch (JSONException e) {
										e.printStackTrace();
										MyToast.show(getApplicationContext(), "服务器返回数据有误");
		
									}
								}
							}, new Response.ErrorListener() {
		
								@Override
								public void onErrorResponse(VolleyError error) {
									Toast.makeText(getApplicationContext(),
											"数据连接失败，请检查网络连接", Toast.LENGTH_LONG)
											.show();
		
								}
		
							}) {
						protected Map<String, String> getParams() {
							Map<String, String> params = new HashMap<String, String>();
							params.put("tel", telNum);
							params.put("password", newpasswordstr);

							return params;
		
						}
					};
		
					// 将请求添加到RequestQueue
					mQueue.add(request);
					
			}
			
		}
	}
	
	
	
	
	//下边是倒计时的代码
	Handler handler = new Handler();
	
	/**
	 * Seconds remaining; it is decremented before display, so the first tick shows 59 and the
	 * sixtieth shows 0.
	 */
	int miaoshu=60;
	
	/**
	 * Set only when the code is verified and read only in the non-zero branch of the tick.
	 */
	boolean stop;
	
	/**
	 * Each tick decrements miaoshu and shows it; at zero it installs a resend listener, otherwise
	 * it reposts itself one second later unless stop is set.
	 */
	Runnable countdownRunnable = new Runnable() {
		
		
		@Override
		public void run() {// 每1秒执行的代码
			miaoshu--;
			countdown.setText(miaoshu+"秒后重新获取验证码");
			
			// 倒计时结束后允许重新获取验证码
			if (miaoshu == 0) {
				countdown.setClickable(true);
				countdown.setText("点击重新获取验证码");
				
				// A new listener is installed each time the count reaches zero, replacing the
				// previous one.
				countdown.setOnClickListener(new OnClickListener(
						
						){

							@Override
							public void onClick(View v) {
								// Disables further taps until the next zero; after miaoshu goes
								// back to 60 and the chain restarts, the count runs from 59 down
								// again.
								countdown.setClickable(false);
								miaoshu=60;
								
								handler.postDelayed(countdownRunnable, 1000); // 1秒倒计时
								
								String url="https://signup.example/api/register.php?tel="+telNum;
								
								// This constructor takes no method, so Volley sends a GET with the
								// number only in the query string, unlike the POST in gosecond.
								StringRequest request = new StringRequest(url,
										new Response.Listener<String>() {
											@Override
											public void onResponse(String response) {
												try {
													// 取出返回数据
													JSONObject responseobj = new JSONObject(
															response);
													// On success the second panel stays shown and the
													// sent-to text is refreshed.
													if(200==responseobj.getInt("resultcode")){
														firstLayout.setVisibility(View.INVISIBLE);
														secondLayout.setVisibility(View.VISIBLE);
														thirdLayout.setVisibility(View.INVISIBLE);
														
														TextView yanzhengmayifasong = (TextView) findViewById(R.id.yanzhengmayifasong);
														yanzhengmayifasong.setText("验证码已发送到"+telNum);
													}else{
														MyToast.show(
																getApplicationContext(),
																responseobj.getString("error"));
													}
												} catch (JSONException e) {
													e.printStackTrace();
													MyToast.show(getApplicationContext(), "服务器返回数据有误");

												}
											}
										}, new Response.ErrorListener() {

											@Override
											public void onErrorResponse(VolleyError error) {
												Toast.makeText(getApplicationContext(),
														"数据连接失败，请检查网络连接", Toast.LENGTH_LONG)
														.show();

											}

										});


								// 将请求添加到RequestQueue
								mQueue.add(request);
							}
					
				});
				
			} else {
				if(!stop){
					handler.postDelayed(this, 1000); // 1秒循环
				}
				
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		// Cancelling the pending tick keeps it from touching views after the activity is gone;
		// stopping the queue halts its dispatch threads.
		handler.removeCallbacks(countdownRunnable);
		mQueue.stop();
		super.onDestroy();
	}
}
