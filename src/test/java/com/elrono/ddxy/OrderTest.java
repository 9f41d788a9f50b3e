/*
 * Tests checkout and ordering. An empty cart must be refused. A cart must flow from the goods
 * screen through CountActivity to Order_goActivity via the shared order list. An order must be
 * posted and stored by ShopServer with its lines. The offers page's link handling must open the
 * order screen, close the page or load in place.
 */
package com.elrono.ddxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrono.util.MyApplication;
import com.elrono.util.UrlString;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import shopstub.ShopServer;

public class OrderTest extends AppTest {
	@Test
	public void checkoutWithAnEmptyCartIsRefused() throws Exception {
		LjxdActivity activity = CartTest.loggedInGoods().get();
		// With no lines in the cart, checkout shows a toast and starts nothing.
		activity.findViewById(R.id.submit).performClick();
		assertEquals("亲，你还没选择商品呢！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void checkoutShowsTheCartAndPassesItToTheOrderScreen() throws Exception {
		ActivityController<LjxdActivity> goods = CartTest.loggedInGoods();
		LjxdActivity activity = goods.get();
		CartTest.addFromDialog(activity, 0, 3);
		activity.findViewById(R.id.submit).performClick();
		// Pausing stores the cart, which CountActivity reads from preferences in its onCreate.
		goods.pause();
		CountActivity count = started(activity, CountActivity.class);
		LinearLayout lines = (LinearLayout) count.findViewById(R.id.content);
		assertEquals(1, lines.getChildCount());
		// Name, count and price × count: 12.5 × 3 = 37.5.
		assertEquals("衬衫 x3 ￥37.5", ((TextView) lines.getChildAt(0)).getText().toString());
		assertEquals("￥37.5", text(count, R.id.price));
		// submit copies the lines into MyApplication's order list before starting
		// Order_goActivity.
		count.findViewById(R.id.submit).performClick();
		Order_goActivity order = started(count, Order_goActivity.class);
		assertEquals("￥37.5", text(order, R.id.price));
		// goods_id "11" belongs to the first goods item and passes through unchanged.
		assertEquals("11", MyApplication.getInstance().getOrderdata().get(0).get("goods_id"));
	}

	@Test
	public void placingAnOrderStoresItWithItsLines() throws Exception {
		Map<String, String> line = new HashMap<String, String>();
		line.put("goods_id", "12");
		line.put("count", "2");
		line.put("goods_name", "西装");
		line.put("price", "30");
		line.put("img", "goods/xizhuang.png");
		// Fills the shared list before building the screen, because Order_goActivity reads it in a
		// field initializer.
		final List<Map<String, String>> orderdata = MyApplication.getInstance().getOrderdata();
		orderdata.add(line);
		final Order_goActivity order = Robolectric.buildActivity(Order_goActivity.class).setup().get();
		((EditText) order.findViewById(R.id.name)).setText("王芳");
		((EditText) order.findViewById(R.id.tel)).setText("13712345678");
		// Counts stored orders first, so the check holds whatever was posted earlier.
		int taken = ShopServer.orders.size();
		order.findViewById(R.id.submit).performClick();
		// An empty address is refused locally, before any request.
		assertEquals("地址不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) order.findViewById(R.id.address)).setText("幸福路8号");
		order.findViewById(R.id.submit).performClick();
		waitFor(order::isFinishing);
		assertEquals(taken + 1, ShopServer.orders.size());
		JSONObject stored = ShopServer.orders.get(taken);
		assertEquals("幸福路8号", stored.getString("address"));
		// count travels as a string inside the JSON array sent as the goods parameter.
		assertEquals("2", stored.getJSONArray("goods").getJSONObject(0).getString("count"));
		// A successful reply must have emptied the shared list.
		assertTrue(orderdata.isEmpty());
	}

	@Test
	public void offerLinksOpenTheOrderScreenCloseThePageOrLoadInIt() {
		WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class).setup().get();
		WebView webView = (WebView) page.findViewById(R.id.webView);
		// bashiba.html must start Order_goActivity with a line priced "88" and finish the page.
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, UrlString.WEBSITE + "/bashiba.html");
		started(page, Order_goActivity.class);
		assertEquals("88", MyApplication.getInstance().getOrderdata().get(0).get("price"));
		assertTrue(page.isFinishing());

		page = Robolectric.buildActivity(WebViewActivity.class).setup().get();
		webView = (WebView) page.findViewById(R.id.webView);
		// index.html must only finish the page.
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, UrlString.WEBSITE + "/index.html");
		assertTrue(page.isFinishing());

		page = Robolectric.buildActivity(WebViewActivity.class).setup().get();
		webView = (WebView) page.findViewById(R.id.webView);
		// Any other page loads in the same WebView.
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, UrlString.WEBSITE + "/huodong.html");
		assertEquals(UrlString.WEBSITE + "/huodong.html", shadowOf(webView).getLastLoadedUrl());
	}
}
