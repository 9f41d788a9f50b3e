/*
 * Home screen with two onClick handlers, ljxd and offers, which open the goods screen and the
 * offers web page.
 */
package com.elrono.ddxy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class MainActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_layout);
	}

	//立即下单
	public void ljxd(View view) {
		startActivity(new Intent(this, LjxdActivity.class));
	}

	//优惠活动页面
	public void offers(View view) {
		startActivity(new Intent(this, WebViewActivity.class));
	}
}
