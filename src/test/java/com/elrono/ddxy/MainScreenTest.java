/*
 * Checks the two home-screen buttons. The ljxd button must start LjxdActivity, and the button
 * showing "优惠活动" must start WebViewActivity, whose WebView last loaded UrlString.WEBSITE. started
 * builds each started activity so its views can be inspected.
 */
package com.elrono.ddxy;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.elrono.util.UrlString;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainScreenTest extends AppTest {
	@Test
	public void buttonsOpenTheGoodsScreenAndTheOffersPage() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.ljxd).performClick();
		started(main, LjxdActivity.class);
		byText(main, "优惠活动").performClick();
		WebViewActivity offers = started(main, WebViewActivity.class);
		assertEquals(UrlString.WEBSITE, shadowOf((WebView) offers.findViewById(R.id.webView)).getLastLoadedUrl());
	}
}
