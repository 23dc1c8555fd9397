/*
 * Keeps download records in one SQLite table, with one instance per process and every method
 * synchronized so downloader threads and the UI take turns. FileDownloader adds a row through save
 * once the file size is known, reads thread progress back with getParts and writes it with
 * updateProgress; cancel removes the row. getDownloadEntity and getDataByStatus read rows back by
 * status.
 */
package com.valsarex.common.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.valsarex.common.DownloadEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Download records: one row per download id with its paths, sizes, the progress of each download
 * thread ("parts", comma separated) and a status (0 downloading, 1 finished).
 */
public class FileService extends SQLiteOpenHelper {

	private static final String DB_NAME = "filedown.db";
	private static final String TBL_NAME = "filedown";
	private static FileService instance;

	/**
	 * _id is the row key; id holds the download id and is not unique in the schema, so save checks
	 * for it before inserting.
	 */
	private static final String CREATE_TBL = " create table  " + TBL_NAME + "(" + "_id integer primary key autoincrement,"
			+ "id text," + "name text," + "netpath text," + "imgpath text," + "cachepath text," + "savepath text,"
			+ "filesize int," + "size int," + "parts text," + "status int)";

	private FileService(Context context) {
		super(context, DB_NAME, null, 1);
	}

	/**
	 * One instance per process, kept on the application context.
	 */
	public static synchronized FileService getInstance(Context context) {
		if (instance == null) {
			// The application context is kept so the static instance does not hold on to whichever
			// activity first asked for it.
			instance = new FileService(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_TBL);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Adds a row for the entity unless one with its id exists.
	 */
	public synchronized void save(DownloadEntity entity, String savepath, int filesize, String parts) {
		SQLiteDatabase db = getWritableDatabase();
		// Parameterized query; a row already present keeps its sizes and parts untouched, which is
		// how a resumed download keeps its progress.
		Cursor cursor = db.rawQuery("select _id from " + TBL_NAME + " where id=?", new String[] { entity.getId() });
		boolean exists = cursor.moveToNext();
		cursor.close();
		if (!exists) {
			ContentValues values = new ContentValues();
			values.put("id", entity.getId());
			values.put("name", entity.getName());
			values.put("netpath", entity.getNetpath());
			values.put("imgpath", entity.getImgpath());
			values.put("cachepath", entity.getCachepath());
			values.put("savepath", savepath);
			values.put("filesize", filesize);
			// New rows start with size 0 and status 0, unfinished.
			values.put("size", 0);
			values.put("parts", parts);
			values.put("status", 0);
			db.insert(TBL_NAME, null, values);
		}
	}

	/**
	 * The stored thread progress of a download, or null when there is no row.
	 */
	public synchronized String getParts(String id) {
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery("select parts from " + TBL_NAME + " where id=?", new String[] { id });
		// Only the first matching row is read.
		String parts = cursor.moveToNext() ? cursor.getString(0) : null;
		cursor.close();
		return parts;
	}

	public synchronized void updateProgress(String id, int size, String parts) {
		ContentValues values = new ContentValues();
		values.put("size", size);
		values.put("parts", parts);
		// Updates every row with this id, and none once it has been deleted.
		getWritableDatabase().update(TBL_NAME, values, "id=?", new String[] { id });
	}

	public synchronized void updateStatus(String id, int status) {
		ContentValues values = new ContentValues();
		values.put("status", status);
		// Status 1 marks the download finished and takes it out of getDownloadEntity.
		getWritableDatabase().update(TBL_NAME, values, "id=?", new String[] { id });
	}

	public synchronized void delete(String id) {
		getWritableDatabase().delete(TBL_NAME, "id=?", new String[] { id });
	}

	public synchronized void deleteBySavePath(String savepath) {
		// Matches the savepath column exactly, so it removes every row saved to that path,
		// whatever its id.
		getWritableDatabase().delete(TBL_NAME, "savepath=?", new String[] { savepath });
	}

	/**
	 * Unfinished downloads (status 0) as entities, so they can be listed again after a restart.
	 */
	public synchronized List<DownloadEntity> getDownloadEntity() {
		List<DownloadEntity> list = new ArrayList<DownloadEntity>();
		// Column indexes below follow this select list: 6 is filesize, 7 is bytes downloaded.
		Cursor cursor = getReadableDatabase().rawQuery(
				"select id,name,netpath,imgpath,cachepath,savepath,filesize,size from " + TBL_NAME + " where status=?",
				new String[] { "0" });
		while (cursor.moveToNext()) {
			DownloadEntity entity = new DownloadEntity();
			entity.setId(cursor.getString(0));
			entity.setName(cursor.getString(1));
			entity.setNetpath(cursor.getString(2));
			entity.setImgpath(cursor.getString(3));
			entity.setCachepath(cursor.getString(4));
			entity.setSavePath(cursor.getString(5));
			// filesize becomes the entity's maximum and size its progress, the same pair
			// FileDownloader.update sets.
			entity.setMaxsize(cursor.getInt(6));
			entity.setSize(cursor.getInt(7));
			list.add(entity);
		}
		cursor.close();
		return list;
	}

	/**
	 * Rows with the given status as maps: id, name and download_name, netpath, imgpath, cachepath,
	 * savepath, filesize and size.
	 */
	public synchronized List<Map> getDataByStatus(int status) {
		List<Map> list = new ArrayList<Map>();
		Cursor cursor = getReadableDatabase().rawQuery(
				"select id,name,netpath,imgpath,cachepath,savepath,filesize,size from " + TBL_NAME + " where status=?",
				new String[] { String.valueOf(status) });
		while (cursor.moveToNext()) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("id", cursor.getString(0));
			map.put("name", cursor.getString(1));
			// The name appears under both name and download_name.
			map.put("download_name", cursor.getString(1));
			map.put("netpath", cursor.getString(2));
			// A missing image path comes back as "" rather than null; the other text columns can
			// be null.
			map.put("imgpath", cursor.getString(3) == null ? "" : cursor.getString(3));
			map.put("cachepath", cursor.getString(4));
			map.put("savepath", cursor.getString(5));
			map.put("filesize", cursor.getInt(6));
			map.put("size", cursor.getInt(7));
			list.add(map);
		}
		cursor.close();
		return list;
	}
}
