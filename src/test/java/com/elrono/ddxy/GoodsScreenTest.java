/*
 * Tests the goods screen against ShopServer. It covers the category list and the first category's
 * grid, switching categories with their on and off icons, a goods entry lacking a field, and
 * Volley threads ending when the screen is destroyed. It also checks the detail dialog's price and
 * amount. openGoods is the shared entry point, also used by CartTest, and waits until the grid's
 * adapter and its laid-out children both number three.
 */
package com.elrono.ddxy;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Map;

import com.android.volley.CacheDispatcher;
import com.android.volley.NetworkDispatcher;
import com.lee.wheel.widget.WheelView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import shopstub.ShopServer;

public class GoodsScreenTest extends AppTest {
	static ActivityController<LjxdActivity> openGoods() throws InterruptedException {
		ActivityController<LjxdActivity> controller = Robolectric.buildActivity(LjxdActivity.class).setup();
		final GridView grid = (GridView) controller.get().findViewById(R.id.dragGridView);
		// Both counts are needed, because the adapter can hold data before the grid has created
		// child views, and callers then use getChildAt.
		waitFor(() -> grid.getAdapter().getCount() == 3 && grid.getChildCount() == 3);
		return controller;
	}

	/** Whether the category icon shows the stand-in's image of that name, which Volley decodes as RGB 565. */
	static boolean showsImage(LinearLayout content, int index, String name) {
		// Before the image arrives, the drawable may not be a BitmapDrawable, and the method then
		// returns false.
		Drawable drawable = ((ImageView) content.getChildAt(index).findViewById(R.id.item_image)).getDrawable();
		Bitmap bitmap = drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
		// The mask keeps the top 5 bits of red and blue and the top 6 of green, which are the bits
		// RGB 565 preserves. An exact comparison would fail on the low bits lost in decoding.
		return bitmap != null && (bitmap.getPixel(0, 0) & 0xF8FCF8) == (ShopServer.colour(name) & 0xF8FCF8);
	}

	@Test
	public void showsCategoriesAndTheFirstCategorysGoods() throws Exception {
		LjxdActivity activity = openGoods().get();
		LinearLayout content = (LinearLayout) activity.findViewById(R.id.content);
		assertEquals(3, content.getChildCount());
		assertEquals("鞋类", ((TextView) content.getChildAt(1).findViewById(R.id.item_text)).getText().toString());
		GridView grid = (GridView) activity.findViewById(R.id.dragGridView);
		assertEquals("衬衫", ((TextView) grid.getChildAt(0).findViewById(R.id.item_text)).getText().toString());
	}

	@Test
	public void clickingACategoryShowsItsGoodsAndHighlightsIt() throws Exception {
		LjxdActivity activity = openGoods().get();
		final LinearLayout content = (LinearLayout) activity.findViewById(R.id.content);
		// The first category starts selected and shows its _on icon.
		waitFor(() -> showsImage(content, 0, "cate/yiwu_on.png"));
		content.getChildAt(1).performClick();
		final GridView grid = (GridView) activity.findViewById(R.id.dragGridView);
		waitFor(() -> grid.getAdapter().getCount() == 2
				&& "运动鞋".equals(((Map<?, ?>) grid.getAdapter().getItem(0)).get("goods_name")));
		// The clicked category switches to its _on icon and the first reverts to its plain one.
		waitFor(() -> showsImage(content, 1, "cate/xie_on.png") && showsImage(content, 0, "cate/yiwu.png"));
	}

	@Test
	public void anEntryLackingAFieldLeavesTheGridInStepWithTheGoodsBeforeIt() throws Exception {
		LjxdActivity activity = openGoods().get();
		((LinearLayout) activity.findViewById(R.id.content)).getChildAt(2).performClick();
		final GridView grid = (GridView) activity.findViewById(R.id.dragGridView);
		// The third category's list holds an entry lacking a field. The grid must show only the
		// one goods item before it, with the adapter and its children agreeing.
		waitFor(() -> grid.getAdapter().getCount() == 1 && grid.getChildCount() == 1);
		assertEquals("被套", ((TextView) grid.getChildAt(0).findViewById(R.id.item_text)).getText().toString());
	}

	/**
	 * Counts the Volley dispatcher threads alive in the whole JVM, including those of other
	 * screens, so the test compares against a baseline.
	 */
	static int requestThreads() {
		int count = 0;
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread instanceof NetworkDispatcher || thread instanceof CacheDispatcher) {
				count++;
			}
		}
		return count;
	}

	@Test
	public void closingTheScreenEndsItsRequestThreads() throws Exception {
		final int before = requestThreads();
		// Destroying the screen must stop its queue, bringing the count back to the baseline.
		openGoods().pause().stop().destroy();
		waitFor(() -> requestThreads() == before);
	}

	@Test
	public void goodsDetailShowsNameAndPriceAndTheAmountForTheWheel() throws Exception {
		LjxdActivity activity = openGoods().get();
		GridView grid = (GridView) activity.findViewById(R.id.dragGridView);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertEquals("衬衫", ((TextView) dialog.findViewById(R.id.name)).getText().toString());
		assertEquals("单价:12.5", ((TextView) dialog.findViewById(R.id.price)).getText().toString());
		((WheelView) dialog.findViewById(R.id.countWheel)).setSelection(2);
		final TextView count = (TextView) dialog.findViewById(R.id.count);
		// Wheel index 2 means quantity 3, and 12.5 × 3 = 37.5.
		waitFor(() -> "金额:37.5".equals(count.getText().toString()));
	}
}
