/*
 * A long press snapshots the pressed item into a bitmap and adds it as a floating window at the
 * item's screen position. While that window exists, onTouchEvent consumes every event and moves
 * the image so it stays centred under the finger. On release the window is removed, and the
 * listener gets the pressed position and the finger's raw screen y. A cancel removes the window
 * without calling the listener. A non-null dragImageView is what marks a drag as in progress.
 */
package com.elrono.ddxy;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

/**
 * 长按拖动商品的GridView：长按开始拖动，商品图随手指移动，松手时把商品位置和松手处的屏幕y坐标交给监听器
 */
public class DragGridView extends GridView {
	/**
	 * The second argument receives a raw screen y coordinate, not an adapter position.
	 */
	public interface OnChangeListener {
		void onChange(int from, int to);
	}

	private OnChangeListener onChangeListener;
	private WindowManager windowManager;
	private WindowManager.LayoutParams windowParams;
	private ImageView dragImageView;
	/**
	 * Holds the adapter position of the dragged item from startDrag until the release.
	 */
	private int dragPosition = INVALID_POSITION;

	public DragGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				startDrag(view, position);
				return true;
			}
		});
	}

	public void setOnChangeListener(OnChangeListener onChangeListener) {
		this.onChangeListener = onChangeListener;
	}

	private void startDrag(View view, int position) {
		dragPosition = position;
		// Math.max(1, ...) keeps the size positive, because createBitmap throws on a zero width or
		// height, which a view not yet laid out can have.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
				Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		windowParams = new WindowManager.LayoutParams();
		windowParams.gravity = Gravity.TOP | Gravity.LEFT;
		windowParams.x = location[0];
		windowParams.y = location[1];
		windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// Because the window is not touchable, touches pass through to this grid, which keeps
		// receiving the move and up events. Because it is not focusable, it does not take focus
		// from the activity.
		windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		windowParams.format = PixelFormat.TRANSLUCENT;
		dragImageView = new ImageView(getContext());
		dragImageView.setImageBitmap(bitmap);
		windowManager.addView(dragImageView, windowParams);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// With no drag in progress, events get the normal GridView handling, including the
		// long-press detection that starts a drag.
		if (dragImageView == null) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// Subtracting half the image size centres it under the finger. For example, a 200×100
			// image with the finger at raw (500, 800) is placed at (400, 750).
			windowParams.x = (int) ev.getRawX() - dragImageView.getWidth() / 2;
			windowParams.y = (int) ev.getRawY() - dragImageView.getHeight() / 2;
			windowManager.updateViewLayout(dragImageView, windowParams);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// The window is removed on both up and cancel, so no floating image is left on screen.
			windowManager.removeView(dragImageView);
			dragImageView = null;
			if (onChangeListener != null && ev.getAction() == MotionEvent.ACTION_UP) {
				// CartTest releases at 90% of the screen height and expects the goods screen to
				// add one item for that y.
				onChangeListener.onChange(dragPosition, (int) ev.getRawY());
			}
			dragPosition = INVALID_POSITION;
			break;
		}
		return true;
	}
}
