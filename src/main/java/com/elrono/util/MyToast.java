/*
 * Shows a long-duration toast with the given text in a context.
 */
package com.elrono.util;

import android.content.Context;
import android.widget.Toast;

public class MyToast {
	public static void show(Context context,String text)
	{
		Toast.makeText(context, text, Toast.LENGTH_LONG).show();
	}
}
