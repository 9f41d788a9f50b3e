/*
 * Reads the cart saved as a JSON array under key "goods" in the "goods" shared preferences and
 * turns each entry into a map of five string fields. It then lists each line and the total.
 * showLines is static so that Order_goActivity can draw the same lines into its own layout, which
 * must also have content and price views. submit copies the lines into the application-wide order
 * list and starts the order screen, which reads that list.
 */
package com.elrono.ddxy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrono.util.ExitManager;
import com.elrono.util.MyApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 结算：显示LjxdActivity保存的购物车
 */
public class CountActivity extends Activity {
	/**
	 * Filled once in onCreate; submit copies from it.
	 */
	private List<Map<String, String>> lines = new ArrayList<Map<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lijixiadan2);
		ExitManager.getInstance().addActivity(this);
		try {
			// A missing preference yields "[]", so an empty cart shows no lines and a total of
			// 0.0.
			JSONArray array = new JSONArray(getSharedPreferences("goods", MODE_PRIVATE).getString("goods", "[]"));
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				Map<String, String> item = new HashMap<String, String>();
				for (String key : new String[] { "goods_id", "count", "goods_name", "price", "img" }) {
					// getString throws if any of the five keys is absent, and the catch below ends
					// the loop. Entries parsed before the bad one stay in lines; the bad one and
					// any after it are dropped.
					item.put(key, obj.getString(key));
				}
				lines.add(item);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		showLines(this, lines);
	}

	/**
	 * Lists each line's name, count and sum in the content view and the total in the price view.
	 */
	static void showLines(Activity activity, List<Map<String, String>> lines) {
		LinearLayout content = (LinearLayout) activity.findViewById(R.id.content);
		double totalPrice = 0;
		for (Map<String, String> item : lines) {
			// For example, price "12.5" and count "3" give 37.5, shown as "衬衫 x3 ￥37.5". Text that
			// is not a number throws NumberFormatException, and this method does not catch it.
			double cp = Double.valueOf(item.get("price")) * Integer.valueOf(item.get("count"));
			totalPrice += cp;
			TextView line = new TextView(activity);
			line.setText(item.get("goods_name") + " x" + item.get("count") + " ￥" + cp);
			content.addView(line);
		}
		((TextView) activity.findViewById(R.id.price)).setText("￥" + totalPrice);
	}

	public void submit(View view) {
		List<Map<String, String>> orderdata = MyApplication.getInstance().getOrderdata();
		// Clearing first drops lines from an earlier order, so the order screen sees only this
		// cart.
		orderdata.clear();
		orderdata.addAll(lines);
		startActivity(new Intent(this, Order_goActivity.class));
	}
}
