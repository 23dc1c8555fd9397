/*
 * Keeps a process-wide registry of file downloads and caps how many run at once. addDownloadQueue
 * builds a FileDownloader on a worker thread and stores it in loaderMap by id. It then either
 * starts the download, taking one of downloadSize slots counted by onlineDown, or marks it waiting
 * and queues its id. isStop is 1 while running, 2 while waiting and 0 once paused or stopped.
 * pause and downOK free slots and call staticWaiting, which passes the oldest waiting id to
 * startDownload.
 */
package com.valsarex.common;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.valsarex.common.network.DownloadProgressListener;
import com.valsarex.common.network.FileDownloader;
import com.valsarex.common.service.FileService;
import com.valsarex.common.service.UiHandler;
import com.valsarex.kanku.R;
import com.valsarex.kanku.database.SystemSetDBHelper;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class DownloadUtils {
	/**
	 * Entities shown in the download list, in insertion order; a Vector because worker threads add
	 * to it while other calls remove from it.
	 */
	public static List<DownloadEntity> allDownloadhandler = new Vector<DownloadEntity>();
	// 正在下载的FileDownLoader 对象集合
	private static Map<String, FileDownloader> loaderMap = Collections.synchronizedMap(new HashMap<String, FileDownloader>());

	private static boolean current = false;
	// 是否还需从数据库载入下载记录
	static boolean isSQLite = true;

	public static boolean isUpdata = false;
	public static int downloadSize = 5;
	public static int onlineDown = 0;
	/**
	 * FIFO of ids; staticWaiting always takes index 0.
	 */
	public static List<String> waiting = new ArrayList<String>();

	/**
	 * 得到文件存放路径
	 */
	public static String getCacheDir(Context context) {
		SystemSetDBHelper sd = SystemSetDBHelper.getHelper(context);
		String cachePath = sd.get("file_path");

		if (StringUtils.isNotBlank(cachePath)) {
			if (cachePath.endsWith("/")) {
				cachePath = cachePath + "KankuCache";
			} else {
				cachePath = cachePath + "/" + "KankuCache";
			}
		} else {
			cachePath = Environment.getExternalStorageDirectory().getPath() + "/" + "KankuCache";
		}

		File file = new File(cachePath);
		if (!file.exists()) {
			file.mkdir();
		}
		return cachePath;
	}

	/**
	 * With no connection it shows a toast and returns; a non-Wi-Fi connection only gets a warning.
	 * An id already in allDownloadhandler is rejected, and null ids never match. Success is
	 * announced before any network work, so later failures arrive only as what=-1 messages.
	 */
	public static void addDownloadQueue(final Activity activity, final DownloadEntity downloadEntity,
			final Handler handler) {
		if (NetStatus.isNetworkConnected(activity)) {
			if (!NetStatus.isWifi(activity)) {
				CommonActivity
						.showToast(activity, "WIFI" + activity.getResources().getString(R.string.tost_net_short));
			}
		} else {
			CommonActivity.showToast(activity, activity.getResources().getString(R.string.tost_no_net));
			return;
		}

		for (DownloadEntity d : allDownloadhandler) {
			if (d.getId() != null && d.getId().equals(downloadEntity.getId())) {
				CommonActivity.showToast(activity, activity.getResources().getString(R.string.video_add_download_dem));
				return;
			}
		}

		final String netpath = downloadEntity.getNetpath();
		final String cache = downloadEntity.getCachepath();

		downloadEntity.setHandler(handler);

		CommonActivity.showToast(activity, activity.getResources().getString(R.string.video_add_download_success));

		new Thread(new Runnable() {
			@Override
			public void run() {

				FileDownloader loader = new FileDownloader(activity, netpath, new File(cache), 3, downloadEntity);

				// Registered before the size request so pause and cancel can reach a loader that
				// is still starting.
				DownloadUtils.loaderMap.put(downloadEntity.getId(), loader);
				try {
					int maxSize = loader.getFileSize();
					downloadEntity.setMaxsize(maxSize);
					downloadEntity.setIsStop(1);

					boolean full;
					// The check and the increment share the class lock so two workers cannot both
					// take the last slot: with 5 slots and 4 taken, the first worker makes it 5
					// and the second sees full.
					synchronized (DownloadUtils.class) {
						full = downloadSize == onlineDown;
						if (!full) {
							onlineDown += 1;
						}
					}
					// addDownloadQueueDump puts a second FileDownloader under the same id,
					// replacing this one in loaderMap; staticWaiting later starts whichever loader
					// is stored then.
					if (full) {
						downloadEntity.setIsStop(2);
						addDownloadQueueDump(activity, downloadEntity, handler);
						waiting.add(downloadEntity.getId());
					} else {
						allDownloadhandler.add(downloadEntity);

						loader.setState(FileDownloader.Download.downloading);
						// Blocks until the transfer ends or is stopped; each progress callback
						// sends what=1 with size, maxSize, speed and id.
						loader.download(new DownloadProgressListener() {
							@Override
							public void onDownloadSize(int size, int speed) { // 可以用消息将下载的进度发送出去
								Message msg = new Message();
								msg.what = 1;
								if (msg.getData() != null) {
									msg.getData().putInt("size", size);
									msg.getData().putInt("maxSize", maxSize);
									msg.getData().putInt("speed", speed);
									msg.getData().putString("id", downloadEntity.getId());
								}
								if (handler != null) {
									handler.sendMessage(msg);
								}
							}
						}, allDownloadhandler, downloadEntity);

						// Receivers tell this end-of-download message apart from progress messages
						// by its "end" key.
						Message msg = new Message();
						msg.what = 1;
						msg.getData().putBoolean("end", true);
						if (handler != null) {
							handler.sendMessage(msg);
						}
					}
				} catch (Exception e) {
					if (handler != null) {
						handler.obtainMessage(-1).sendToTarget();
					}
				}
			}
		}).start();
	}

	/**
	 * Registers an entity for the list without starting it, with no duplicate check or toast, and
	 * leaves isStop as the caller set it. getSQliteData uses it for stored records, and
	 * addDownloadQueue uses it when every slot is taken.
	 */
	public static void addDownloadQueueDump(final Context context, final DownloadEntity downloadEntity,
			final Handler handler) {

		if (!NetStatus.isNetworkConnected(context)) {
			CommonActivity.showToast(context, context.getResources().getString(R.string.tost_no_net));
			return;
		} else {
			if (!NetStatus.isWifi(context)) {
				CommonActivity
						.showToast(context, "WIFI" + context.getResources().getString(R.string.tost_net_short));
			}
		}

		final String netpath = downloadEntity.getNetpath();
		final String cache = getCacheDir(context);

		downloadEntity.setHandler(handler);

		new Thread(new Runnable() {
			@Override
			public void run() {
				FileDownloader loader = new FileDownloader(context, netpath, new File(cache), 3, downloadEntity);

				DownloadUtils.loaderMap.put(downloadEntity.getId(), loader);
				try {
					int maxSize = loader.getFileSize();
					downloadEntity.setMaxsize(maxSize);
					downloadEntity.setSize(loader.getDownloadSize());

					allDownloadhandler.add(downloadEntity);
				} catch (Exception e) {
					if (handler != null) {
						handler.obtainMessage(-1).sendToTarget();
					}
				}
			}
		}).start();
	}

	/**
	 * Restarts an existing loader, reporting through the Handler stored on its entity. It does not
	 * touch onlineDown; startDownload takes the slot before calling it.
	 */
	public static void threadDown(final FileDownloader loader) {
		new Thread(new Runnable() {
			public void run() {
				try {

					loader.setState(FileDownloader.Download.downloading);
					loader.downloadEntity.setIsStop(1);
					loader.download(new DownloadProgressListener() {
						@Override
						public void onDownloadSize(int size, int speed) { // 可以用消息将下载的进度发送出去
							Message msg = new Message();
							msg.what = 1;
							if (msg.getData() != null) {
								msg.getData().putInt("size", size);
								msg.getData().putInt("maxSize", loader.downloadEntity.getMaxsize());
								msg.getData().putInt("speed", speed);
								msg.getData().putString("id", loader.downloadEntity.getId());
							}
							if (loader.downloadEntity.getHandler() != null) {
								loader.downloadEntity.getHandler().sendMessage(msg);
							}
						}
					}, allDownloadhandler, loader.downloadEntity);

					Message msg = new Message();
					msg.what = 1;
					msg.getData().putBoolean("end", true);
					if (loader.downloadEntity.getHandler() != null) {
						loader.downloadEntity.getHandler().sendMessage(msg);
					}
				} catch (Exception e) {
					if (loader.downloadEntity.getHandler() != null) {
						loader.downloadEntity.getHandler().obtainMessage(-1).sendToTarget();
					}
				}
			};
		}).start();
	}

	/**
	 * remove(Object) is chosen for the String id, so the id is dropped by value. The id must be in
	 * loaderMap, or the lookup throws NullPointerException.
	 */
	public static void removeWatingDown(String id) {
		loaderMap.get(id).downloadEntity.setIsStop(0);
		waiting.remove(id);
	}

	/**
	 * startDownload may still find every slot taken and then append the id to the end of waiting
	 * again, marked 2.
	 */
	public static void staticWaiting() {
		if (waiting.size() > 0) {
			DownloadEntity e = loaderMap.get(waiting.get(0)).downloadEntity;
			waiting.remove(0);
			e.setIsStop(1);
			startDownload(e.getId());
		}
	}

	/**
	 * Always frees one slot, so call it only once per entity that held one.
	 */
	public static void downOK(DownloadEntity e) {
		allDownloadhandler.remove(e);
		onlineDown -= 1;
		staticWaiting();
	}

	/**
	 * The flag is cleared before loading, so later calls do nothing even if this one fails; stored
	 * records are registered, not started.
	 */
	public static void getSQliteData(Context context) {
		if (isSQLite) {
			isSQLite = false;
			FileService fileService = FileService.getInstance(context);
			List<DownloadEntity> downloadentity = fileService.getDownloadEntity();
			for (DownloadEntity downloadEntity : downloadentity) {
				addDownloadQueueDump(context, downloadEntity, new UiHandler());
			}
		}
	}

	/**
	 * Iterates a copy so worker threads can add or remove entities without breaking the loop.
	 */
	public static List<Map> getDownloadListToMap() {
		List<Map> listMap = new ArrayList<Map>();
		for (DownloadEntity downloadEntity : new ArrayList<DownloadEntity>(allDownloadhandler)) {
			Map map = new HashMap();
			map.put("id", downloadEntity.getId());
			map.put("name", downloadEntity.getName());
			map.put("netpath", downloadEntity.getNetpath());
			map.put("imgpath", downloadEntity.getImgpath());
			map.put("cachepath", downloadEntity.getCachepath());
			map.put("handler", downloadEntity.getHandler());
			map.put("filesize", downloadEntity.getMaxsize());
			map.put("size", downloadEntity.getSize());
			map.put("isStop", downloadEntity.getIsStop());

			// Values start in KB and both switch to MB when the total reaches 1024 KB: size 524288
			// of 2097152 gives 512/2048, then 0.5/2.0 M. Speed is integer KB, so a getSpeed of
			// 1500 shows as 1k/s.
			float size = (float) downloadEntity.getSize() / 1024;
			float fileSize = (float) downloadEntity.getMaxsize() / 1024;
			int speed = downloadEntity.getSpeed() / 1024;
			String last = " K";
			if (fileSize >= 1024) {
				fileSize = fileSize / 1024;
				size = size / 1024;
				last = " M";
			}

			// Rounded half up to two places; doubleValue drops trailing zeros, so 2.00 prints as
			// 2.0.
			BigDecimal b1 = new BigDecimal(size);
			double sizeValue = b1.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
			b1 = new BigDecimal(fileSize);
			double fileSizeValue = b1.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();

			map.put("sizeDetail", sizeValue + "/" + fileSizeValue + last + "\n" + speed + "k/s");

			listMap.add(map);
		}
		isUpdata = true;
		return listMap;
	}

	/**
	 * Frees a slot only if the entity was running. Breaking right after the removal keeps the
	 * for-each from advancing over the changed Vector. It promotes no waiting download and leaves
	 * the loaderMap entry in place.
	 */
	public static void cancel(String id) {
		isUpdata = false;
		FileDownloader fileDownloader = loaderMap.get(id);
		if (fileDownloader != null) {
			fileDownloader.cancel(id);
		}
		for (DownloadEntity downloadEntity : allDownloadhandler) {
			if (downloadEntity.getId().equals(id)) {
				waiting.remove(id);
				allDownloadhandler.remove(downloadEntity);
				if (downloadEntity.getIsStop() == 1) {
					onlineDown -= 1;
				}
				break;
			}
		}
		isUpdata = true;
	}

	/**
	 * Releases a slot only when the entry was running, then promotes the next waiting id at
	 * once.
	 */
	public static void pause(String id) {
		FileDownloader fileDownloader = loaderMap.get(id);
		if (fileDownloader != null) {
			// Read before isStop becomes 0, or a running download's slot would never be freed.
			boolean running = fileDownloader.downloadEntity.getIsStop() == 1;
			fileDownloader.downloadEntity.setIsStop(0);
			fileDownloader.stopThread(id);
			if (running) {
				onlineDown -= 1;
			}
		}
		staticWaiting();
		isUpdata = true;
	}

	/**
	 * Unknown ids are ignored. With every slot taken the entity is marked 2 and queued; otherwise
	 * it takes a slot.
	 */
	public static void startDownload(String id) {
		FileDownloader fileDownloader = loaderMap.get(id);
		if (fileDownloader != null) {
			if (onlineDown == downloadSize) {
				DownloadEntity de = fileDownloader.downloadEntity;
				de.setIsStop(2);
				waiting.add(de.getId());
			} else {
				onlineDown += 1;
				fileDownloader.setState(FileDownloader.Download.downloading);
				threadDown(fileDownloader);
			}
		}
		isUpdata = true;
	}

	/**
	 * isUpdata stays false afterwards, and waiting is left unchanged.
	 */
	public static void clearDownload() {
		isUpdata = false;
		if (allDownloadhandler != null && loaderMap != null) {
			for (DownloadEntity downloadEntity : allDownloadhandler) {
				FileDownloader fileDownloader = loaderMap.get(downloadEntity.getId());
				if (fileDownloader != null) {
					fileDownloader.downloadEntity.setIsStop(0);
				}
				fileDownloader.stopThread(downloadEntity.getId());
			}
			allDownloadhandler.clear();
			loaderMap.clear();
			onlineDown = 0;
		}
	}

	/**
	 * Also adds each subfolder's own length(). A null path, a plain file or an unreadable folder
	 * gives 0.
	 */
	public static long getDirSize(File dir) {
		long size = 0;
		if (dir == null) {
			return size;
		}
		if (!dir.isDirectory()) {
			return size;
		}
		File[] files = dir.listFiles();
		if (files == null) {
			return size;
		}
		for (File f : files) {
			if (f.isFile()) {
				size += f.length();
			} else if (f.isDirectory()) {
				size += f.length();
				size = size + getDirSize(f);
			}
		}
		return size;
	}
}
