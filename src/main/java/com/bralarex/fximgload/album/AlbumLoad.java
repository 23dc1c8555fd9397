/*
 * Loads every external-storage image from the media store in two queries: first the thumbnail
 * table into a map from image id to thumbnail path, then the image table, where each row becomes
 * an ImageItem joined to its thumbnail by id. The constructor runs the whole load, so lists is
 * already filled when construction returns.
 */
package com.bralarex.fximgload.album;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore.Images.Media;
import android.provider.MediaStore.Images.Thumbnails;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AlbumLoad {
	private ContentResolver cr;
	// 缩略图列表
	private HashMap<String, String> thumbnailList = new HashMap<String, String>();
	// 专辑列表
	public List<ImageItem> lists = new ArrayList<ImageItem>();

	private Context context;

	public AlbumLoad(Context context) {
		init(context);
	}

	public void init(Context context) {
		// Because context is set here, the load runs only on the first init call; later calls do
		// nothing and so never fill lists a second time.
		if (this.context == null) {
			this.context = context;
			// 得到一个内容解析器
			cr = context.getContentResolver();
			getAlbum();
		}
	}

	/**
	 * 得到缩略图
	 */
	private void getThumbnail() {
		// 定义要获取的字段
		String[] projection = { Thumbnails._ID, Thumbnails.IMAGE_ID, Thumbnails.DATA };
		Cursor cur = cr.query(Thumbnails.EXTERNAL_CONTENT_URI, projection, null, null, null);
		try {
			getThumbnailColumnData(cur);
		} finally {
			cur.close();
		}
	}

	/**
	 * 从数据库中得到缩略图的列值
	 */
	private void getThumbnailColumnData(Cursor cur) {
		// An empty thumbnail table leaves the map empty; when two rows share an IMAGE_ID, the
		// later row's path replaces the earlier one.
		if (cur.moveToFirst()) {
			int image_idColumn = cur.getColumnIndex(Thumbnails.IMAGE_ID);
			int dataColumn = cur.getColumnIndex(Thumbnails.DATA);

			String image_id;
			String image_path;
			do {
				// 获取图片的id
				image_id = cur.getString(image_idColumn);
				// 获取图片缩略图
				image_path = cur.getString(dataColumn);

				thumbnailList.put(image_id, image_path);
			} while (cur.moveToNext());
		}
	}

	/**
	 * 得到原图
	 */
	void getAlbum() {
		// Thumbnails must be loaded first, because getAlbumColumnData looks each image id up in
		// thumbnailList.
		getThumbnail();
		// 定义要获取的字段
		String[] projection = { Media.DATA, Media._ID};
		// 获得图片cursor
		Cursor cur = cr.query(Media.EXTERNAL_CONTENT_URI, projection, null, null, null);
		try {
			getAlbumColumnData(cur);
		} finally {
			cur.close();
		}
	}

	/**
	 * 从数据库中得到原图列数据
	 */
	private void getAlbumColumnData(Cursor cur) {
		// 读取图片中相应数据
		if (cur.moveToFirst()) {
			// 获取指定列的索引
			int photoIDIndex = cur.getColumnIndexOrThrow(Media._ID);
			int photoPathIndex = cur.getColumnIndexOrThrow(Media.DATA);

			String _id;
			String path;
			do {
				_id = cur.getString(photoIDIndex);
				path = cur.getString(photoPathIndex);

				// An image with no thumbnail row gets null as its thumbnail path; each getAlbum
				// call appends to lists without clearing it.
				lists.add(new ImageItem(_id, thumbnailList.get(_id), path, null, false));
			} while (cur.moveToNext());
		}
	}
}
