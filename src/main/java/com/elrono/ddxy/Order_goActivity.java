/*
 * Shows the lines in the application-wide order list, then checks that name, phone and address are
 * filled in. It posts them to the order endpoint together with the lines serialised as one JSON
 * array string. The list is read once, when the activity is built, and this screen shares it with
 * CountActivity and the offers page. A reply with resultcode 200 empties the shared list and
 * closes the screen. Any other code shows the server's error text, and a network failure shows a
 * connection toast.
 */
package com.elrono.ddxy;

import android.app.Activity;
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
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 下单：显示订单商品，填写联系人后提交
 */
public class Order_goActivity extends Activity {
	private RequestQueue mQueue;
	/**
	 * This field initializer runs at construction, so it needs MyApplication.onCreate to have set
	 * the instance. It keeps a reference to the shared list, so clearing the list here also clears
	 * it for every other user.
	 */
	private List<Map<String, String>> orderdata = MyApplication.getInstance().getOrderdata();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_go);
		ExitManager.getInstance().addActivity(this);
		mQueue = Volley.newRequestQueue(getApplicationContext());
		// Reuses CountActivity's rendering; this layout must also provide content and price views.
		CountActivity.showLines(this, orderdata);
	}

	@Override
	protected void onDestroy() {
		// Stopping ends this screen's Volley dispatcher threads.
		mQueue.stop();
		super.onDestroy();
	}

	public void submit(View view) {
		final String name = ((EditText) findViewById(R.id.name)).getText().toString();
		final String tel = ((EditText) findViewById(R.id.tel)).getText().toString();
		final String address = ((EditText) findViewById(R.id.address)).getText().toString();
		// Each field is only checked for emptiness, in order, so the first empty one decides the
		// toast; for example, a missing address gives "地址不能为空".
		if ("".equals(name)) {
			MyToast.show(getApplicationContext(), "联系人不能为空");
		} else if ("".equals(tel)) {
			MyToast.show(getApplicationContext(), "手机号不能为空");
		} else if ("".equals(address)) {
			MyToast.show(getApplicationContext(), "地址不能为空");
		} else {
			JSONArray goods = new JSONArray();
			for (Map<String, String> item : orderdata) {
				// Each map becomes one JSON object with its string values. For example, a line
				// with count "2" is sent as "count":"2" inside the goods array.
				goods.put(new JSONObject(item));
			}
			// Serialised once at submit time, so later changes to orderdata do not change the
			// request already queued.
			final String goodsstr = goods.toString();
			StringRequest request = new StringRequest(Method.POST, UrlString.ServerIp + "/api/order.php",
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							try {
								JSONObject responseobj = new JSONObject(response);
								if (200 == responseobj.getInt("resultcode")) {
									MyToast.show(getApplicationContext(), "下单成功");
									// The list is cleared only after the server accepts the order,
									// so a failed attempt keeps the lines for a retry.
									orderdata.clear();
									finish();
								} else {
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
							// Connection failures and HTTP error statuses arrive here; the order
							// list is left untouched.
							Toast.makeText(getApplicationContext(), "数据连接失败，请检查网络连接", Toast.LENGTH_LONG).show();
						}
					}) {
				protected Map<String, String> getParams() {
					Map<String, String> params = new HashMap<String, String>();
					params.put("name", name);
					params.put("tel", tel);
					params.put("address", address);
					// The goods travel as a single form field holding the JSON array text.
					params.put("goods", goodsstr);
					return params;
				}
			};
			mQueue.add(request);
		}
	}
}
