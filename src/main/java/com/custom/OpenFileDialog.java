/*
 * Builds a plain Dialog around FileSelectView, a vertical layout holding a file list and an OK
 * button, starting at the external storage directory. FileSelectView keeps two parallel lists,
 * names for display and files for action, which open refills together and the inner Adapter reads
 * by position. List taps on files and the OK button both end in choose, which only hands the path
 * to the callback and leaves the dialog open.
 */
package com.custom;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Dialog to pick a folder (or a file with one of the given suffixes) on the device. Tapping a
 * folder opens it, ".." goes up, "/" goes to the root; the button picks the open folder and a
 * tapped file picks that file. The choice reaches the callback as the Bundle key "path".
 * suffix is a ';'-separated list of file endings (";" lists folders only); images maps "/mnt/"
 * (root), ".." (up), "." (folder) and "" (other files) or a file ending to an icon.
 */
public class OpenFileDialog {

	/**
	 * title goes to the dialog's title bar; the returned dialog is not shown yet.
	 */
	public static Dialog createDialog(int id, Activity context, String title, CallbackBundle callback, String suffix,
			Map<String, Integer> images) {
		Dialog dialog = new Dialog(context);
		dialog.setTitle(title);
		FileSelectView view = new FileSelectView(context, callback, suffix, images);
		dialog.setContentView(view);
		return dialog;
	}

	static class FileSelectView extends LinearLayout {
		private CallbackBundle callback;
		/**
		 * Lowercased, non-empty endings parsed from suffix; when empty, matches never succeeds and
		 * only folders are listed.
		 */
		private List<String> suffixes = new ArrayList<String>();
		private Map<String, Integer> images;
		/**
		 * The folder now listed, which the OK button picks.
		 */
		private File current;
		/**
		 * names and files are cleared and filled together in open, so the same position means the
		 * same row in both.
		 */
		private List<String> names = new ArrayList<String>();
		private List<File> files = new ArrayList<File>();
		private Adapter adapter = new Adapter();

		FileSelectView(Context context, CallbackBundle callback, String suffix, Map<String, Integer> images) {
			super(context);
			this.callback = callback;
			this.images = images;
			// Null becomes "" and empty pieces are dropped: "JPG;;.png" gives jpg and .png, while
			// ";" gives nothing.
			for (String s : (suffix == null ? "" : suffix).toLowerCase().split(";")) {
				if (s.length() > 0) {
					suffixes.add(s);
				}
			}
			setOrientation(VERTICAL);
			ListView list = new ListView(context);
			list.setAdapter(adapter);
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					File file = files.get(position);
					if (file.isDirectory()) {
						open(file);
					} else {
						choose(file);
					}
				}
			});
			// Height 0 with weight 1 lets the list take the space left after the OK button, so the
			// button stays visible.
			addView(list, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
			Button ok = new Button(context);
			ok.setText(android.R.string.ok);
			ok.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					choose(current);
				}
			});
			addView(ok, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			open(Environment.getExternalStorageDirectory());
		}

		private void choose(File file) {
			Bundle bundle = new Bundle();
			bundle.putString("path", file.getPath());
			callback.callback(bundle);
		}

		private void open(File dir) {
			current = dir;
			names.clear();
			files.clear();
			// The "/" row is left out when already at the root, and the ".." row when dir has no
			// parent, so at the root only the contents show.
			File root = new File("/");
			if (!dir.equals(root)) {
				names.add("/");
				files.add(root);
			}
			if (dir.getParentFile() != null) {
				names.add("..");
				files.add(dir.getParentFile());
			}
			// listFiles returns null for a folder that cannot be read; then only the navigation
			// rows appear.
			File[] children = dir.listFiles();
			if (children != null) {
				// File sorting compares paths, case-sensitive on Android, so "B" comes before "a".
				Arrays.sort(children);
				for (File f : children) {
					if (f.isDirectory() || matches(f.getName())) {
						names.add(f.getName());
						files.add(f);
					}
				}
			}
			// Tells the ListView both lists were replaced so it reads them again.
			adapter.notifyDataSetChanged();
		}

		/**
		 * The name is lowercased before comparing, so "PHOTO.JPG" matches ".jpg".
		 */
		private boolean matches(String name) {
			for (String s : suffixes) {
				if (name.toLowerCase().endsWith(s)) {
					return true;
				}
			}
			return false;
		}

		private Integer icon(int position) {
			String name = names.get(position);
			String key;
			if ("/".equals(name)) {
				key = "/mnt/";
			} else if ("..".equals(name)) {
				key = "..";
			} else if (files.get(position).isDirectory()) {
				key = ".";
			} else {
				// Among matching endings that have an icon the last listed wins: with
				// ".gz;.tar.gz", "a.tar.gz" gets the ".tar.gz" icon. Keys of images must be
				// lowercase, since the suffixes are.
				key = "";
				for (String s : suffixes) {
					if (name.toLowerCase().endsWith(s) && images != null && images.containsKey(s)) {
						key = s;
					}
				}
			}
			// With no map, or no entry for the key, the result is null and the row shows no icon.
			return images == null ? null : images.get(key);
		}

		class Adapter extends BaseAdapter {
			@Override
			public int getCount() {
				return names.size();
			}

			@Override
			public Object getItem(int position) {
				return files.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A new row is built on every call; the padding values are raw pixels.
				LinearLayout row = new LinearLayout(getContext());
				row.setPadding(8, 8, 8, 8);
				ImageView image = new ImageView(getContext());
				Integer res = icon(position);
				if (res != null) {
					image.setImageResource(res);
				}
				row.addView(image);
				TextView text = new TextView(getContext());
				text.setText(names.get(position));
				text.setPadding(8, 0, 0, 0);
				row.addView(text);
				return row;
			}
		}
	}
}
