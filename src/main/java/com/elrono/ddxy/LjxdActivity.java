/*
 * Runs a shop screen where goods are browsed by category and collected into a cart. A Volley
 * request fills a horizontal strip of category icons, and picking one fetches that category's
 * goods into a draggable grid. Goods reach the cart by dropping them low on the screen or by
 * choosing a quantity in a detail dialog. The cart map, item count and total price are shared by
 * these paths, written to the "goods" preferences in onPause and rebuilt from them in onResume.
 */
package com.elrono.ddxy;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.lee.wheel.widget.TosGallery;
import com.lee.wheel.widget.TosGallery.OnEndFlingListener;
import com.lee.wheel.widget.WheelView;
import com.elrono.ddxy.DragGridView.OnChangeListener;
import com.elrono.util.ExitManager;
import com.elrono.util.MyApplication;
import com.elrono.util.MyToast;
import com.elrono.util.Utils;
import com.pelvanor.service.BitmapCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LjxdActivity extends Activity {
	private TextView pricetv, text;
	private Button back, clean;
	private double totalPrice;
	private RequestQueue mQueue;
	int totalCount;
	private ImageLoader imageLoader;
	/**
	 * Goods of the current category, one map per item keyed goods_id, goods_name, price, img and
	 * description; grid positions index this list.
	 */
	private List<Map<String, String>> data = new ArrayList<Map<String, String>>();
	/**
	 * Cart keyed by goods_id; each value is a goods map with an added "count" entry holding the
	 * quantity as a string.
	 */
	private Map<String, Map<String, String>> cart = new HashMap<String, Map<String, String>>();
	private LinearLayout content;
	private int width, height;
	MyApplication myapp = MyApplication.getInstance();
	/**
	 * Grid adapter over data; rows are inflated once and reused through a ViewHolder stored as the
	 * view's tag.
	 */
	BaseAdapter goodsAdapter = new BaseAdapter() {
				
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			Map<String, String> item = data.get(position);
			ViewHolder holder;
		
			if (convertView == null) {
				view = getLayoutInflater().inflate(R.layout.grid_item, null);
				holder = new ViewHolder();
				holder.imageView=(ImageView)view.findViewById(R.id.item_image);
				holder.textView=(TextView)view.findViewById(R.id.item_text);
				view.setTag(holder);
			} else {
				view = convertView;
				holder=(ViewHolder)convertView.getTag();
			}
			holder.textView.setText(item.get("goods_name"));
			// The listener shows the loading drawable until the image arrives and the error
			// drawable if the request fails.
			ImageListener mi = ImageLoader.getImageListener(holder.imageView, R.drawable.loading,R.drawable.error);
			imageLoader.get("http://shop.example/"+item.get("img"), mi);
			return view;
		}
		
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public Object getItem(int position) {
			return data.get(position);
		}
		
		@Override
		public int getCount() {
			return data.size();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.lijixiadan);
		ExitManager.getInstance().addActivity(LjxdActivity.this);//添加到销毁管理

		// The queue and image loader are created before addCategory runs, because its request and
		// every image load use them.
		mQueue = Volley.newRequestQueue(getApplicationContext());
		imageLoader = new ImageLoader(mQueue, new BitmapCache(getApplicationContext()));
		
		// main must be set before any grid click, since it is passed to showPopupWindow.
		main = findViewById(R.id.main);
		text = (TextView) this.findViewById(R.id.text2);
		pricetv = (TextView) this.findViewById(R.id.price);
		back = (Button) findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		clean = (Button) findViewById(R.id.clean);
		clean.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing resets the counters and the cart in memory only; the preferences still
				// hold the old cart until the next onPause overwrites them.
				totalCount = 0;
				text.setText(totalCount+"");
				totalPrice = 0;
				pricetv.setText("￥0.00");
				cart.clear();
			}
		});
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
		height = dm.heightPixels;
		
		DragGridView mDragGridView = (DragGridView) findViewById(R.id.dragGridView);
		mDragGridView.setAdapter(goodsAdapter);
		
		mDragGridView.setOnChangeListener(new OnChangeListener() {
			
			@Override
			public void onChange(int from, int to) {
				// dropping an item into the lower part of the screen adds it to the cart
				if ((float)to / height > 0.7F && from != AdapterView.INVALID_POSITION) {
					addClothes(from, 1);
				}
			}
		});
		mDragGridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				showPopupWindow(main,LjxdActivity.this,position);
			}
		});
		content = (LinearLayout) findViewById(R.id.content);
		addCategory();
	}
	JSONArray cateArray;
	/**
	 * Sets every category icon back to its img2 image; child i of content is matched to cateArray
	 * entry i, which holds because addCategory adds one child per entry in array order.
	 */
	public void resetCateIcon() throws JSONException{
		for(int i=0;i<content.getChildCount();i++){
			JSONObject obj = cateArray.getJSONObject(i);
			ImageListener mi = ImageLoader.getImageListener(
					(ImageView)content.getChildAt(i).findViewById(R.id.item_image), 
					R.drawable.loading, R.drawable.error);
			imageLoader.get("http://shop.example/"+obj.get("img2"), mi);
		}
	}
	/**
	 * Loads the category list, builds one clickable icon per category and then loads the goods of
	 * the first category.
	 */
	public void addCategory(){
		String url = "http://shop.example/api/classify_goods.php?app=cate";
		StringRequest request = new StringRequest(url, 
				new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject responseobj = new JSONObject(response);
					cateArray = 
							responseobj.getJSONObject("result").getJSONArray("cate");
					
					// Old icons are removed first so a repeated load does not append a second set.
					content.removeAllViews();
					for(int i=0;i<cateArray.length();i++){
						final JSONObject obj = cateArray.getJSONObject(i);
						View v = getLayoutInflater().inflate(R.layout.horizontal_item, null);
						final ImageView imageView = (ImageView)v.findViewById(R.id.item_image);
						ImageListener mi = ImageLoader.getImageListener(imageView, 
								R.drawable.loading, R.drawable.error);
						// The first category starts with img1, the image a category gets when it
						// is picked, while the rest get img2.
						if(i==0){
							imageLoader.get("http://shop.example/"+obj.get("img1"), mi);
						}
						else {
							imageLoader.get("http://shop.example/"+obj.get("img2"), mi);
						}
						v.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								try {
									// Fetches the goods, resets every icon to img2, then requests
									// img1 for the clicked one; the reset comes first so the
									// clicked icon is requested last.
									getGoods(obj.getString("cate_id"));
									resetCateIcon();
									ImageListener mi = ImageLoader.getImageListener(imageView, 
											R.drawable.loading, R.drawable.error);
									imageLoader.get("http://shop.example/"+obj.get("img1"), mi);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
						TextView textView = (TextView)v.findViewById(R.id.item_text);
						textView.setText(obj.getString("cate_name"));
						content.addView(v);
						
					}
					// An empty category array makes getJSONObject(0) throw a JSONException, which
					// is caught and printed, so no goods are loaded.
					getGoods(cateArray.getJSONObject(0).getString("cate_id"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		},new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(getApplicationContext(), "数据连接失败，请检查网络连接", Toast.LENGTH_LONG).show();	
			}
		});
		mQueue.add(request);
	}
	/**
	 * Replaces data with the goods of one category; cate_id is appended to the query string as
	 * given.
	 */
	public void getGoods(String cate_id){
		String url = "http://shop.example/api/classify_goods.php?app=goods&cate_id="+cate_id;
		StringRequest request = new StringRequest(url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject responseobj = new JSONObject(response);
							JSONArray goodsArray = 
									responseobj.getJSONObject("result").getJSONArray("goods");
							// The list is cleared before it is refilled, and the adapter is
							// notified after the loop, so the grid never shows goods from two
							// categories at once. After a JSONException part way through, the grid
							// shows the goods read before it.
							data.clear();
							for(int i=0;i<goodsArray.length();i++){
								Map<String, String> item = new HashMap<String, String>();
								JSONObject obj = goodsArray.getJSONObject(i);
								item.put("goods_id", obj.getString("goods_id"));
								item.put("goods_name", obj.getString("goods_name"));
								item.put("price",obj.getString("price"));
								item.put("img", obj.getString("img"));
								item.put("description", obj.getString("description"));
								data.add(item);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Runs even after a JSONException, so the grid always redraws with
						// whatever data now holds.
						goodsAdapter.notifyDataSetChanged();
					}
				},new Response.ErrorListener() {
			
					@Override
					public void onErrorResponse(VolleyError error) {
					Toast.makeText(getApplicationContext(), "数据连接失败，请检查网络连接", Toast.LENGTH_LONG).show();			
					}
				});
			mQueue.add(request);
	}
	/**
	 * Adds num units of the goods at position id in data; without a login it only shows a message
	 * and opens LoginActivity, leaving the cart unchanged.
	 */
	public void addClothes(int id, int num) {
		if (!myapp.getLoginstate()) {
			MyToast.show(getApplicationContext(), "请登录");
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
		}
		else {
			Map<String, String> item = data.get(id);
			String goods_id = item.get("goods_id");
			int count;
			if (cart.containsKey(goods_id)) {
				Map<String, String> item2  = cart.get(goods_id);
				// For goods already in the cart the stored count string is parsed and increased,
				// e.g. "2" plus 3 gives "5".
				count = Integer.valueOf(item2.get("count"));
				count += num;
				item2.put("count", String.valueOf(count));
				cart.put(goods_id, item2);
			}
			else {
				// A new entry stores the data map itself, so that map in data also gains the
				// "count" key.
				item.put("count", String.valueOf(num));
				cart.put(item.get("goods_id"), item);
			}
			// The price comes from the grid item, e.g. price "12.5" with num 3 adds 37.5; the
			// total is shown through Double's string form, so 37.5 appears without a second
			// decimal.
			totalPrice += Double.valueOf(item.get("price"))*num;
			pricetv.setText("￥"+totalPrice);
			Toast.makeText(getApplicationContext(), "添加成功", Toast.LENGTH_LONG).show();
			totalCount+=num;
			text.setText(totalCount+"");
		}
		
	}
	/**
	 * An empty cart only shows a message; otherwise CountActivity starts and this screen finishes,
	 * and the onPause that follows saves the cart.
	 */
	public void submit(View view) {
		if(cart.size()==0)
		{
			Toast.makeText(getApplicationContext(), "亲，你还没选择商品呢！", Toast.LENGTH_LONG).show();
		}
		else
		{
		Intent intent = new Intent(this, CountActivity.class);
		startActivity(intent);	
	    finish();
		}
	}


	 @Override
	 protected void onPause() {
		// Each cart map becomes one JSON object in an array stored under the "goods" key; commit
		// writes it before returning.
		JSONArray array = new JSONArray();
		Iterator<String> iter = cart.keySet().iterator();
		while(iter.hasNext()){
			String key = iter.next();
			Map<String, String> item = cart.get(key);
			JSONObject obj = new JSONObject(item);
			array.put(obj);
		}
		SharedPreferences share = getSharedPreferences("goods", MODE_PRIVATE);
		Editor editor = share.edit();
		editor.putString("goods",array.toString());
		editor.commit();
		super.onPause();
	 }
	 
	 @Override
	 protected void onResume() {
		// Nothing changes when the key is absent. Otherwise the cart and both totals are rebuilt
		// from scratch, e.g. entries with price 10 count 2 and price 5 count 1 give a count of 3
		// and a total of 25.0.
		SharedPreferences share = getSharedPreferences("goods", MODE_PRIVATE);
		try {
			if(share.contains("goods")){
				JSONArray array = new JSONArray(share.getString("goods", "[]"));
				totalPrice = 0;
				totalCount = 0;
				cart.clear();
				// Only goods_id, count, goods_name, price and img are read back, so rebuilt
				// entries have no description. An entry missing any of them throws a JSONException
				// that stops the rebuild before the labels are updated.
				for(int i=0;i<array.length();i++){
					JSONObject obj = array.getJSONObject(i);
					String goods_id = obj.getString("goods_id");
					String count = obj.getString("count");
					String goods_name = obj.getString("goods_name");
					String price = obj.getString("price");
					String img = obj.getString("img");
					
					Map<String, String> item = new HashMap<String, String>();
					item.put("goods_id", goods_id);
					item.put("count",count);
					item.put("goods_name", goods_name);
					item.put("price", price);
					item.put("img", img);
					
					cart.put(goods_id, item);
					totalCount += Integer.valueOf(count);
					totalPrice += Double.valueOf(price)*Integer.valueOf(count);
				}
				pricetv.setText("￥"+totalPrice);
				text.setText(totalCount+"");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		 
		 super.onResume();
	 }
	 
	 @Override
	 protected void onDestroy() {
		// Stopping the queue at destroy keeps pending responses from reaching this finished
		// activity.
		mQueue.stop();
		super.onDestroy();
	 }
	 
	 View main;
		/**
		 * Quantity chosen in the open dialog, from 1 to 10; it is shared by the wheel listener and
		 * the add button.
		 */
		int pos = 1;
		/**
		 * Shows a dialog with the details of the goods at position, a quantity wheel and a live
		 * amount, and can add the chosen quantity to the cart.
		 */
		public void showPopupWindow(View view,Context context,final int position){
			pos = 1;
			// item is taken from the field data before the local list named data below hides that
			// field for the rest of the method.
			final Map<String,String> item = data.get(position);
			final View v = LayoutInflater.from(context).inflate(R.layout.pop_window, null);
			((TextView)v.findViewById(R.id.price)).setText("单价:" + item.get("price"));
			((TextView)v.findViewById(R.id.name)).setText(item.get("goods_name"));
			((TextView)v.findViewById(R.id.description)).setText(item.get("description"));
			
			ImageListener mi = ImageLoader.getImageListener(
					(ImageView)v.findViewById(R.id.imageview), 
					R.drawable.loading, R.drawable.error);
			imageLoader.get("http://shop.example/"+item.get("img"), mi);
			
			final TextView count = (TextView)v.findViewById(R.id.count);
			WheelView countWheel = (WheelView)v.findViewById(R.id.countWheel);
			
			countWheel.setAdapter(new WheelTextAdapter(this));
			ArrayList<TextInfo> data = new ArrayList<TextInfo>();
			// Ten wheel rows labelled 1 to 10, with row 0 marked as selected; a row's index plus
			// one is its quantity.
			for(int i=0;i<10;i++) {
				data.add(new TextInfo(i, (i+1) + "", i == 0));				
			}
			((WheelTextAdapter)countWheel.getAdapter()).setData(data); 
			count.setText("金额:"+Double.valueOf(item.get("price")) * pos);
			countWheel.setOnEndFlingListener(new OnEndFlingListener() {

				@Override
				public void onEndFling(TosGallery v) {
					// Row index 2 gives a pos of 3, so a price of 8 shows an amount of 24.0.
					pos = v.getSelectedItemPosition() + 1;
					count.setText("金额:"+Double.valueOf(item.get("price")) * pos);
				}});
			
			final Dialog loadingDialog = new Dialog(context,R.style.detailwindow);
			
			Button button = (Button)v.findViewById(R.id.button1);
			button.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View view) {
					loadingDialog.dismiss();
				}
			});
			Button button2 = (Button)v.findViewById(R.id.button2);
			button2.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View view) {
					// Adds pos units, the value after the last fling or 1 if the wheel was not
					// moved.
					addClothes(position, pos);
					loadingDialog.dismiss();
				}
			});
			loadingDialog.setCancelable(true);
			loadingDialog
					.setContentView(v, new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
			loadingDialog.show();               
		}
		/**
		 * One wheel row: its index, label and a colour fixed when it is created, red if it was
		 * created as selected and black otherwise.
		 */
		protected class TextInfo {
			public String mText;
			public int mIndex;
			public boolean mIsSelected = false;
			public int mColor = Color.BLACK;
			public TextInfo(int index, String text, boolean isSelected) {
				mIndex = index;
				mText = text;
				mIsSelected = isSelected;
				if(isSelected) {
					mColor = Color.RED;
				}
			}
			
		}
		/**
		 * Wheel adapter that draws each TextInfo as a centred 14dip text row of a fixed size.
		 */
		protected class WheelTextAdapter extends BaseAdapter {
			ArrayList<TextInfo> mData = null;
			int mWidth = ViewGroup.LayoutParams.MATCH_PARENT;
			int mHeight = 30;
			
			Context mContext = null;
			public WheelTextAdapter(Context context) {
				mContext = context;
				// The 30 is passed through Utils.dpToPixel before it is used as the row height.
				mHeight = (int) Utils.dpToPixel(mContext, mHeight);
			}
			
			public void setData(ArrayList<TextInfo> data) {
				mData = data;
				notifyDataSetChanged();
			}
			/**
			 * Only the height passes through dpToPixel; the width is used as given in pixels.
			 */
			public void setItemSize(int width, int height) {
				mWidth = width;
				mHeight = (int) Utils.dpToPixel(mContext, height);
			}
			@Override
			public int getCount() {
				// Gives no rows until setData has been called.
				return (mData != null) ? mData.size() : 0;
			}
			@Override
			public Object getItem(int position) {
				return null;
			}
			@Override
			public long getItemId(int position) {
				return 0;
			}
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView txt = null;
				// A new row gets its size, gravity and text size once; a recycled row keeps them
				// and only has its text and colour reset.
				if(convertView == null) {
					convertView = new TextView(mContext);
					convertView.setLayoutParams(new TosGallery.LayoutParams(mWidth, mHeight));
					
					txt = (TextView) convertView;
					
					txt.setGravity(Gravity.CENTER);
					txt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
					txt.setTextColor(Color.BLACK);
				}
				
				if(txt == null) {
					txt = (TextView) convertView;
				}
				
				TextInfo info = mData.get(position);
				txt.setText(info.mText);
				// The row's own colour replaces the default black set when the view was created.
				txt.setTextColor(info.mColor);
				return convertView;
			}
		}
		
		/**
		 * Holds a grid row's image and name views so recycled rows skip findViewById.
		 */
		class ViewHolder{
			public ImageView imageView;
			public TextView textView;
		}
}
