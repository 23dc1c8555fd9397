/*
 * Reads the external video collection of the media store into VideoEntity objects, one per row,
 * and builds a thumbnail for a video path. getList queries seven columns with no filter or sort
 * order and copies each row into a new entity. getVideoThumbnail looks up the row id for a path
 * and asks the store for its thumbnail, and decodes one from the file when that gives nothing.
 */
package com.valsarex.common;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the videos of the device's media store.
 */
public class VideoProvider implements AbstructProvider {

	/**
	 * May be null, in which case getList returns an empty list.
	 */
	private Context context;

	public VideoProvider(Context context) {
		this.context = context;
	}

	@Override
	public List<VideoEntity> getList() {
		List<VideoEntity> list = new ArrayList<VideoEntity>();
		if (context == null) {
			return list;
		}
		// Only these columns are requested, and each getColumnIndexOrThrow below names one of
		// them, so a new field needs its column added here as well.
		String[] projection = { MediaStore.Video.Media._ID, MediaStore.Video.Media.TITLE, MediaStore.Video.Media.ALBUM,
				MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION,
				MediaStore.Video.Media.SIZE };
		// With no selection and no sort order, every external video comes back in the store's
		// default order.
		Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null,
				null, null);
		// query may return null; that case also gives an empty list.
		if (cursor == null) {
			return list;
		}
		try {
			while (cursor.moveToNext()) {
				VideoEntity video = new VideoEntity();
				video.setId(cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID)));
				video.setTitle(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE)));
				video.setAlbum(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.ALBUM)));
				video.setDisplayName(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME)));
				video.setPath(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA)));
				video.setDuration(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION)));
				video.setSize(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE)));
				list.add(video);
			}
		} finally {
			// Closed in finally, so the cursor is released even when a column lookup throws.
			cursor.close();
		}
		return list;
	}

	/**
	 * The media store's small thumbnail of the video at path, made from the file when the store
	 * has none; null when neither works.
	 */
	public static Bitmap getVideoThumbnail(Context context, ContentResolver cr, String path) {
		Bitmap bitmap = null;
		// Matches the exact stored path and uses the id of the first matching row.
		Cursor cursor = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Video.Media._ID },
				MediaStore.Video.Media.DATA + "=?", new String[] { path }, null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					long id = cursor.getLong(0);
					bitmap = MediaStore.Video.Thumbnails.getThumbnail(cr, id, MediaStore.Video.Thumbnails.MINI_KIND, null);
				}
			} finally {
				cursor.close();
			}
		}
		// Decoding the file is the fallback for a path the store has no thumbnail for; a null path
		// skips it and returns null.
		if (bitmap == null && path != null) {
			bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MINI_KIND);
		}
		return bitmap;
	}
}
