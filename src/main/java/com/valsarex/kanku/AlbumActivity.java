/*
 * Lets the user pick a JPG from the device's images and returns it to the caller. initData takes
 * the list built by AlbumLoad, drops entries whose file is missing, empty or not named ".jpg", and
 * wraps the rest in AlbumAdapter. initView then binds that adapter to the list. Each row shows the
 * file name and asks the shared BitmapCache to load its image through the callback. A tap returns
 * RESULT_OK with "File" and "Name" extras and closes the screen. onDestroy then releases the
 * cache.
 */
package com.valsarex.kanku;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bralarex.fximgload.album.AlbumLoad;
import com.bralarex.fximgload.album.BitmapCache;
import com.bralarex.fximgload.album.ImageItem;
import com.valsarex.common.CommonActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 相册选择页面
 */
public class AlbumActivity extends CommonActivity<AlbumActivity> {

	// 视图对象
	private ListView			albumList;

	// 视图适配器
	private AlbumAdapter	adapter;

	private CommonActivity	thisActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.album_activity);
		thisActivity = this;
		// The cache must exist before initView attaches the adapter, because every getView call
		// uses it.
		cache = new BitmapCache();
		initData();
		initView();
	}

	private void initData() {
		ArrayList<ImageItem> imageItems = new ArrayList<ImageItem>();
		AlbumLoad albumload = new AlbumLoad(this);
		// Rejected items are collected here and removed after the loop, because removing from
		// albumload.lists inside the for-each would throw ConcurrentModificationException.
		ArrayList<ImageItem> removes = new ArrayList<ImageItem>();
		for (ImageItem item : albumload.lists) {
			File file = new File(item.imagePath);
			item.imagePath = file.getPath();
			if (file.exists() == false) {
				removes.add(item);
				continue;
			}
			if (file.length() < 1) {
				removes.add(item);
				continue;
			}
			String filename=file.getName();
			// The name is trimmed and lowercased before the check, so "photo.JPG" is kept while
			// "photo.png" and "photo.jpeg" are dropped.
			if (filename.trim().toLowerCase().endsWith(".jpg") ==false)
			{
				removes.add(item);
				continue;
			}
			// Only kept items get a name; the row text and the returned "Name" extra both read
			// this field.
			item.name = filename;
		}
		albumload.lists.removeAll(removes);
		imageItems.addAll(albumload.lists);
		adapter = new AlbumAdapter(imageItems, this);
	}

	private void initView() {
		albumList = (ListView) findViewById(R.id.albumload_list);
		albumList.setAdapter(adapter);
		albumList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent data = new Intent();
				// The returned path is the normalized form stored by initData through
				// file.getPath().
				data.putExtra("File", adapter.getItem(position).imagePath);// 将图片地址传回
				data.putExtra("Name", adapter.getItem(position).name);// 将图片的名字传回
				thisActivity.setResult(thisActivity.RESULT_OK, data);// 设置返回结果
				finish();// 销毁自己
			}
		});
	}

	// 加载图片使用
	private BitmapCache				cache;
	private BitmapCache.ImageCallback	callback	= new BitmapCache.ImageCallback() {
																		@Override
																		public void imageLoad(ImageView imageView, Bitmap bitmap,
																				Object... params) {
																			// The bitmap is applied only when the first extra
																			// parameter equals the view's tag, so a recycled row
																			// now showing another image is not overwritten by a
																			// late result. In the else branch the placeholder
																			// drawable is set instead.
																			if (imageView != null && bitmap != null) {
																				String url = (String) params[0];
																				if (url != null && url.equals((String) imageView.getTag())) {
																					imageView.setImageBitmap(bitmap);
																				}
																			} else {
																				imageView.setImageResource(R.drawable.umeng_socialize_share_pic);
																			}
																		}
																	};

	@Override
	protected void onDestroy() {
		if (cache != null) {
			cache.finish();
		}
		super.onDestroy();
	}

	// 视图适配器类
	private class AlbumAdapter extends BaseAdapter {

		private LayoutInflater		mInflater;

		private List<ImageItem>	mapImageItem;

		public AlbumAdapter(List<ImageItem> mapImageItem, Context context) {
			this.mapImageItem = mapImageItem;
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// A null list counts as zero rows, so the ListView shows nothing.
			return mapImageItem == null ? 0 : mapImageItem.size();
		}

		@Override
		public ImageItem getItem(int position) {
			return mapImageItem.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; the click handler relies on position, not id.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder viewholder = null;
			// New rows are inflated once and keep their child views in a ViewHolder tag, so
			// recycled rows skip the findViewById lookups.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.album_item, null);
				viewholder = new ViewHolder();
				viewholder.iv_bg = (ImageView) convertView.findViewById(R.id.album_item_im);
				viewholder.image_name = (TextView) convertView.findViewById(R.id.album_item_tv);
				convertView.setTag(viewholder);
			} else {
				viewholder = (ViewHolder) convertView.getTag();
			}

			ImageItem imageItem = getItem(position);// 根据当前位置得到ImageItem;
			viewholder.image_name.setText(imageItem.name);
			cache.displayBmp(viewholder.iv_bg, imageItem.thumbnailPath, imageItem.imagePath, callback);

			return convertView;

		}

		class ViewHolder {
			ImageView	iv_bg;

			TextView	image_name;
		}

	}

}
