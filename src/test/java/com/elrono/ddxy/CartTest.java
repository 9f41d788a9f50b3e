/*
 * Tests the goods screen's cart. It covers adding from the detail dialog, adding by a long-press
 * drag, the login gate, clearing, and restoring the stored cart on resume. The item counter in
 * text2 and the total in price are the results checked. addFromDialog and loggedInGoods are reused
 * by OrderTest.
 */
package com.elrono.ddxy;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.GridView;
import android.widget.TextView;

import com.elrono.util.MyApplication;
import com.lee.wheel.widget.WheelView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class CartTest extends AppTest {
	/** Opens the detail dialog of a goods item, turns the wheel to the quantity and presses add. */
	static void addFromDialog(LjxdActivity activity, int position, int quantity) throws InterruptedException {
		GridView grid = (GridView) activity.findViewById(R.id.dragGridView);
		// performItemClick fires the grid's item-click listener as a tap would, which opens the
		// detail dialog.
		grid.performItemClick(grid.getChildAt(position), position, position);
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		((WheelView) dialog.findViewById(R.id.countWheel)).setSelection(quantity - 1);
		final TextView count = (TextView) dialog.findViewById(R.id.count);
		// substring(3) drops the three-character label "单价:", leaving a number such as "12.5".
		final String price = ((TextView) dialog.findViewById(R.id.price)).getText().toString().substring(3);
		// Waits until the amount reads price times quantity as Double prints it, for example 12.5
		// × 3 = "金额:37.5", before pressing add.
		waitFor(() -> count.getText().toString().equals("金额:" + Double.valueOf(price) * quantity));
		dialog.findViewById(R.id.button2).performClick();
	}

	static ActivityController<LjxdActivity> loggedInGoods() throws InterruptedException {
		// Sets the flag before the screen opens, so adding is not redirected to login.
		MyApplication.getInstance().setLoginstate(true);
		return GoodsScreenTest.openGoods();
	}

	@Test
	public void addsFromTheDialogWithTheWheelsQuantity() throws Exception {
		LjxdActivity activity = loggedInGoods().get();
		addFromDialog(activity, 0, 3);
		assertEquals("3", text(activity, R.id.text2));
		// Three of the first item at 12.5 give 37.5.
		assertEquals("￥37.5", text(activity, R.id.price));
	}

	@Test
	public void addsOneWhenAGoodsItemIsDraggedToTheLowerScreen() throws Exception {
		LjxdActivity activity = loggedInGoods().get();
		View item = ((GridView) activity.findViewById(R.id.dragGridView)).getChildAt(1);
		int[] at = new int[2];
		item.getLocationInWindow(at);
		float x = at[0] + item.getWidth() / 2f;
		long down = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, at[1] + 5, 0));
		// Idling past the long-press timeout lets the grid's long-click listener start a drag,
		// creating the floating image.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
		// 90% of the screen height is the drop point that the screen treats as adding one.
		float bottom = activity.getResources().getDisplayMetrics().heightPixels * 0.9f;
		long now = SystemClock.uptimeMillis();
		// With a drag in progress, DragGridView consumes the move and the up, reporting position 1
		// and this raw y.
		activity.dispatchTouchEvent(MotionEvent.obtain(down, now, MotionEvent.ACTION_MOVE, x, bottom, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(down, now, MotionEvent.ACTION_UP, x, bottom, 0));
		assertEquals("1", text(activity, R.id.text2));
		// One item at position 1 costs 30, giving "￥30.0".
		assertEquals("￥30.0", text(activity, R.id.price));
	}

	@Test
	public void addingWhileLoggedOutOpensLoginAndAddsNothing() throws Exception {
		LjxdActivity activity = GoodsScreenTest.openGoods().get();
		GridView grid = (GridView) activity.findViewById(R.id.dragGridView);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		// Presses add in the dialog while logged out.
		ShadowDialog.getLatestDialog().findViewById(R.id.button2).performClick();
		// started asserts that the next activity started is LoginActivity.
		started(activity, LoginActivity.class);
		assertEquals("0", text(activity, R.id.text2));
	}

	@Test
	public void cleanEmptiesTheCart() throws Exception {
		LjxdActivity activity = loggedInGoods().get();
		addFromDialog(activity, 0, 3);
		activity.findViewById(R.id.clean).performClick();
		assertEquals("0", text(activity, R.id.text2));
		// After cleaning, the total reads "￥0.00", with two decimals.
		assertEquals("￥0.00", text(activity, R.id.price));
	}

	@Test
	public void theStoredCartComesBackWhenTheScreenResumes() throws Exception {
		ActivityController<LjxdActivity> controller = loggedInGoods();
		addFromDialog(controller.get(), 1, 2);
		// The test expects pausing to store the cart. Cleaning after that empties only the screen,
		// and resume reloads the two items at 30 each, giving 60.0.
		controller.pause();
		controller.get().findViewById(R.id.clean).performClick();
		controller.resume();
		assertEquals("2", text(controller.get(), R.id.text2));
		assertEquals("￥60.0", text(controller.get(), R.id.price));
	}
}
