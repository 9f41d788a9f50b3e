/*
 * Checks that the phone and password fields are not empty, then posts them as form parameters to
 * the server's login endpoint through a Volley queue owned by this activity. If the JSON reply has
 * resultcode 200, the application-wide login flag is set and the screen closes. Any other code
 * shows the reply's error text. Volley delivers both callbacks on the main thread, so they can
 * show toasts and finish the activity.
 */
package com.elrono.ddxy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.elrono.util.ExitManager;
import com.elrono.util.MyApplication;
import com.elrono.util.MyToast;
import com.elrono.util.UrlString;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity {
	private RequestQueue mQueue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		ExitManager.getInstance().addActivity(this);
		// Each activity builds its own queue with its own dispatcher threads; onDestroy stops
		// them.
		mQueue = Volley.newRequestQueue(getApplicationContext());
	}

	public void login(View view) {
		final String tel = ((EditText) findViewById(R.id.username)).getText().toString();
		final String password = ((EditText) findViewById(R.id.password)).getText().toString();
		// Only empty fields are refused here; the number's format is not checked before sending.
		if ("".equals(tel)) {
			MyToast.show(getApplicationContext(), "手机号不能为空");
		} else if ("".equals(password)) {
			MyToast.show(getApplicationContext(), "密码不能为空");
		} else {
			StringRequest request = new StringRequest(Method.POST, UrlString.ServerIp + "/api/login.php",
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							try {
								JSONObject responseobj = new JSONObject(response);
								// getInt throws JSONException if resultcode is missing or not
								// numeric, which leads to the "bad data" toast.
								if (200 == responseobj.getInt("resultcode")) {
									MyApplication.getInstance().setLoginstate(true);
									MyToast.show(getApplicationContext(), "登录成功");
									// Finishing returns to the screen that opened login;
									// AccountTest waits on this.
									finish();
								} else {
									// Shows the server's own message, for example "手机号或密码错误" for a
									// wrong password in AccountTest.
									MyToast.show(getApplicationContext(), responseobj.getString("error"));
								}
							} catch (JSONException e) {
								e.printStackTrace();
								MyToast.show(getApplicationContext(), "服务器返回数据有误");
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// Connection failures and HTTP error statuses arrive here, not in
							// onResponse.
							Toast.makeText(getApplicationContext(), "数据连接失败，请检查网络连接", Toast.LENGTH_LONG).show();
						}
					}) {
				// Volley calls getParams to build the form-encoded POST body; tel and password are
				// captured as final locals when login runs.
				protected Map<String, String> getParams() {
					Map<String, String> params = new HashMap<String, String>();
					params.put("tel", tel);
					params.put("password", password);
					return params;
				}
			};
			mQueue.add(request);
		}
	}

	@Override
	protected void onDestroy() {
		// Stopping the queue ends its dispatcher threads, which would otherwise outlive the
		// screen.
		mQueue.stop();
		super.onDestroy();
	}

	public void register(View view) {
		startActivity(new Intent(this, RegisterActivity.class));
	}
}
