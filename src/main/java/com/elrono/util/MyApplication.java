/*
 * Holds app-wide state reached through a static instance set in onCreate. That state is the order
 * lines shared by CountActivity, Order_goActivity and the offers page, and the login flag set by
 * LoginActivity. getInstance returns null until this onCreate has run.
 */
package com.elrono.util;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MyApplication extends Application {
	private static MyApplication instance;
	//下单的商品，每行一个map
	private List<Map<String, String>> orderdata = new ArrayList<Map<String, String>>();
	private boolean loginstate;

	@Override
	public void onCreate() {
		super.onCreate();
		// Activities read getInstance in field initializers, as Order_goActivity does. That works
		// because the application's onCreate runs before any activity is created.
		instance = this;
	}

	public static MyApplication getInstance() {
		return instance;
	}

	public List<Map<String, String>> getOrderdata() {
		return orderdata;
	}

	public boolean getLoginstate() {
		return loginstate;
	}

	public void setLoginstate(boolean loginstate) {
		this.loginstate = loginstate;
	}
}
