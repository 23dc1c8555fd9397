package com.valsarex.kanku;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

/**
 * The phone's media store with one file in it (a video or a picture): every table answers one row
 * with the file as its data, or none when asked for another file.
 */
public class PhoneMedia extends ContentProvider {
    private static String file;
    private static String album;

    /** Installs the media store holding this file. */
    static void holding(String path, String albumName) {
        file = path;
        album = albumName;
        Robolectric.setupContentProvider(PhoneMedia.class, MediaStore.AUTHORITY);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        MatrixCursor rows = new MatrixCursor(projection);
        if (selection == null || file.equals(args[0])) {
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                String column = projection[i];
                row[i] = MediaStore.MediaColumns.DATA.equals(column) ? file
                        : MediaStore.MediaColumns.DISPLAY_NAME.equals(column) ? file.substring(file.lastIndexOf('/') + 1)
                        : MediaStore.Video.Media.ALBUM.equals(column) ? album : "1";
            }
            rows.addRow(row);
        }
        return rows;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
