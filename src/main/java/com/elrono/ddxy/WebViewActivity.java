/*
 * Loads UrlString.WEBSITE into a WebView whose client is given this activity, so tapped links can
 * start the order screen or finish the page. OrderTest checks this for three example paths.
 */
package com.elrono.ddxy;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.elrono.util.MyWebViewClient;
import com.elrono.util.UrlString;

public class WebViewActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webviewlayout);
		WebView webView = (WebView) findViewById(R.id.webView);
		webView.setWebViewClient(new MyWebViewClient(this));
		webView.loadUrl(UrlString.WEBSITE);
	}
}
