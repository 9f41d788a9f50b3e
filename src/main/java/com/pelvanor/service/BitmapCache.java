/*
 * A Volley ImageCache keyed by image URL and backed by an LruCache whose capacity is counted in
 * bytes. Because sizeOf returns each bitmap's byte count, the limit is in bytes too. With a memory
 * class of 64 MB, the limit is 64 × 1024 × 1024 / 8 = 8,388,608 bytes, and the least recently used
 * images are evicted once it is passed.
 */
package com.pelvanor.service;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader.ImageCache;

public class BitmapCache implements ImageCache {
	private LruCache<String, Bitmap> mCache;

	public BitmapCache(Context context) {
		//用八分之一的应用内存缓存图片
		int memory = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
		mCache = new LruCache<String, Bitmap>(memory * 1024 * 1024 / 8) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getByteCount();
			}
		};
	}

	@Override
	public Bitmap getBitmap(String url) {
		return mCache.get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		mCache.put(url, bitmap);
	}
}
