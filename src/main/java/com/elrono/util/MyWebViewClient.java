/*
 * Routes link navigation inside a WebView owned by one activity. URLs containing certain keywords
 * either close the activity, or replace the app-wide order list with a single fixed item and then
 * open the order screen. Any other URL loads in the same view. Load errors stop the current load
 * before the default handling runs.
 */
package com.elrono.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elrono.ddxy.Order_goActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用于重写WebViewClient类，实现特定功能
 * 
 */
public class MyWebViewClient extends WebViewClient
{
	
	/**
	 * Every keyword branch uses this activity, so a null here fails on the first matching URL.
	 */
	Activity activity = null;
	public MyWebViewClient(Activity activity)
	{
		this.activity = activity;
	}
	
	/**
	 * 页面开始下载的时候触发该事件
	 * 
	 * @param view
	 * @param url
	 * @param favicon
	 */
	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon)
	{
		super.onPageStarted(view, url, favicon);
	}

	/**
	 * 页面下载完毕的时候触发该事件
	 * 
	 * @param view
	 * @param url
	 */
	@Override
	public void onPageFinished(WebView view, String url)
	{
		super.onPageFinished(view, url);
	}
	
	/**
	 * 页面下载错误时候触发该事件
	 * 
	 * @param view
	 * @param failingUrl
	 */
	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
	{
		// Halts the failing load before the default error handling runs.
		view.stopLoading();
		super.onReceivedError(view, errorCode, description, failingUrl);
	}

	/**
	 * 跳转到一个新的页面时会触发该事件(例如用户点击页面内的连接地址)
	 * 
	 * @param view
	 * @param url
	 */
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url)
	{
		// Matching is by substring and checked in this order, so a URL containing both goback and
		// bashiba only finishes the activity.
		if(url.indexOf("goback")!=-1||url.indexOf("index")!=-1||url.indexOf("member")!=-1){
			activity.finish();
		}else if(url.indexOf("bashiba")!=-1)
		{
			List<Map<String, String>> orderdata=MyApplication.getInstance().getOrderdata();
			// Clearing first leaves the shared order list holding exactly one item when the order
			// screen opens.
			orderdata.clear();
			Map<String, String> mapitem = new HashMap<String, String>();
			mapitem.put("goods_id", "76");
			mapitem.put("count", "1");
			mapitem.put("goods_name", "88元一袋洗");
			mapitem.put("price", "88");
			mapitem.put("img", "yidaixi.png");
			orderdata.add(mapitem);				
			Intent intent=new Intent(activity,Order_goActivity.class);
			activity.startActivity(intent);
			// Finishing after the launch takes this page off the back stack, so back from the
			// order screen skips it.
			activity.finish();
		}else if(url.indexOf("wushiba")!=-1)
		{
			List<Map<String, String>> orderdata=MyApplication.getInstance().getOrderdata();
			orderdata.clear();
			Map<String, String> mapitem = new HashMap<String, String>();
			mapitem.put("goods_id", "76");
			mapitem.put("count", "1");
			mapitem.put("goods_name", "58元一袋洗");
			mapitem.put("price", "58");
			mapitem.put("img", "yidaixi.png");
			orderdata.add(mapitem);				
			Intent intent=new Intent(activity,Order_goActivity.class);
			activity.startActivity(intent);
			activity.finish();
		}else{
			// Any other URL loads inside this same WebView.
			view.loadUrl(url);
		}
		// Returning true marks every URL as handled here, including the reload above.
		return true;
		
	}
}
