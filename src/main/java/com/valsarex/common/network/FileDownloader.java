/*
 * Downloads one file over HTTP with several threads, each writing its own byte range into one
 * preallocated file, while the calling thread reports progress about once a second. download calls
 * getFileSize first, which reads the length and each thread's stored progress from FileService;
 * fetch then resumes each range past that count. setState(Download.downloading) must come before
 * download, since fetch copies bytes only in that state.
 */
package com.valsarex.common.network;

import android.content.Context;

import com.valsarex.common.DownloadEntity;
import com.valsarex.common.service.FileService;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * Resumable download of one file with several threads, each fetching its own byte range into
 * the same file. Progress is kept in FileService, so a paused or interrupted download goes on
 * where it stopped.
 */
public class FileDownloader {

	public enum Download {
		downloading, pause, cancel
	}

	private static final int TIMEOUT = 10 * 1000;

	public DownloadEntity downloadEntity;

	private Context context;
	private String netPath;
	private File saveFile;
	private int threadNum;
	private int fileSize;
	/** Bytes done by each thread, from the start of its range. */
	private int[] parts;
	private volatile Download state = Download.pause;

	public FileDownloader(Context context, String netPath, File saveDir, int threadNum, DownloadEntity downloadEntity) {
		this.context = context;
		this.netPath = netPath;
		this.threadNum = threadNum < 1 ? 1 : threadNum;
		this.downloadEntity = downloadEntity;
		if (!saveDir.exists()) {
			saveDir.mkdirs();
		}
		// The file name is the last path segment with any query removed, so a path ending in
		// /b.apk?v=2 saves as b.apk; an empty result uses the entity's id instead.
		String name = netPath == null ? "" : netPath;
		if (name.indexOf('?') >= 0) {
			name = name.substring(0, name.indexOf('?'));
		}
		name = name.substring(name.lastIndexOf('/') + 1);
		if (name.length() == 0) {
			name = String.valueOf(downloadEntity.getId());
		}
		this.saveFile = new File(saveDir, name);
		downloadEntity.setSavePath(saveFile.getPath());
	}

	/**
	 * The length of the file on the server, read once; a stored download keeps its progress.
	 */
	public int getFileSize() throws Exception {
		if (fileSize <= 0) {
			HttpURLConnection conn = (HttpURLConnection) new URL(netPath).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestProperty("Accept-Encoding", "identity");
			try {
				if (conn.getResponseCode() != 200) {
					throw new RuntimeException("server answered " + conn.getResponseCode());
				}
				fileSize = conn.getContentLength();
			} finally {
				conn.disconnect();
			}
			if (fileSize <= 0) {
				throw new RuntimeException("unknown file size");
			}
			FileService service = FileService.getInstance(context);
			// parts is loaded here, before any fetch runs, because fetch indexes it by thread;
			// save adds no row when this id already has one.
			parts = parseParts(service.getParts(downloadEntity.getId()));
			service.save(downloadEntity, saveFile.getPath(), fileSize, joinParts());
		}
		return fileSize;
	}

	public int getDownloadSize() {
		int size = 0;
		if (parts != null) {
			for (int done : parts) {
				size += done;
			}
		}
		return size;
	}

	public void setState(Download state) {
		this.state = state;
	}

	/**
	 * Downloads until the file is complete, paused or cancelled, reporting progress about once a
	 * second; the entries of list with the entity's id get the same size and speed.
	 */
	public void download(DownloadProgressListener listener, List<DownloadEntity> list, DownloadEntity entity)
			throws Exception {
		getFileSize();
		RandomAccessFile file = new RandomAccessFile(saveFile, "rw");
		if (file.length() != fileSize) {
			file.setLength(fileSize);
		}
		file.close();
		// Ceiling division: fileSize 10 with 3 threads gives block 4 and ranges 0-4, 4-8 and 8-10;
		// a range that starts at or past the end, as for the last of 4 threads on 5 bytes, is
		// empty and its fetch returns at once.
		int block = (fileSize + threadNum - 1) / threadNum;
		Thread[] threads = new Thread[threadNum];
		final Exception[] failure = new Exception[1];
		for (int i = 0; i < threadNum; i++) {
			final int index = i;
			final int start = i * block;
			final int end = Math.min(start + block, fileSize);
			threads[i] = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						fetch(index, start, end);
					} catch (Exception e) {
						failure[0] = e;
					}
				}
			});
			threads[i].start();
		}
		int last = getDownloadSize();
		while (true) {
			boolean alive = false;
			// One deadline shared by all the joins keeps each round near one second whatever the
			// thread count; a round ends early only when every thread has finished.
			long deadline = System.currentTimeMillis() + 1000;
			for (Thread t : threads) {
				long wait = deadline - System.currentTimeMillis();
				if (wait > 0) {
					t.join(wait);
				}
				alive |= t.isAlive();
			}
			int size = getDownloadSize();
			int speed = size - last;
			last = size;
			update(entity, size, speed);
			for (DownloadEntity e : list) {
				if (e != entity && e.getId() != null && e.getId().equals(entity.getId())) {
					update(e, size, speed);
				}
			}
			if (state != Download.cancel) {
				FileService.getInstance(context).updateProgress(entity.getId(), size, joinParts());
			}
			listener.onDownloadSize(size, speed);
			if (!alive) {
				break;
			}
		}
		// Failures during a pause or cancel are dropped; only the downloading state rethrows the
		// stored exception.
		if (failure[0] != null && state == Download.downloading) {
			throw failure[0];
		}
	}

	private void update(DownloadEntity e, int size, int speed) {
		e.setSize(size);
		e.setSpeed(speed);
		e.setMaxsize(fileSize);
	}

	private void fetch(int index, int start, int end) throws Exception {
		// Resumes at the stored count; a range that is already complete opens no connection.
		int from = start + parts[index];
		if (from >= end) {
			return;
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(netPath).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		conn.setRequestProperty("Accept-Encoding", "identity");
		conn.setRequestProperty("Range", "bytes=" + from + "-" + (end - 1));
		RandomAccessFile file = new RandomAccessFile(saveFile, "rw");
		try {
			int code = conn.getResponseCode();
			// 206 is the partial answer; a plain 200 is accepted only when this thread wants the
			// whole file from byte 0, since then the full body is exactly its range.
			if (code != 206 && !(code == 200 && from == 0 && end == fileSize)) {
				throw new RuntimeException("range not served: " + code);
			}
			file.seek(from);
			InputStream in = conn.getInputStream();
			byte[] buffer = new byte[8192];
			int len;
			// Each read is capped at the bytes left in the range, so no write spills into the next
			// thread's range, and a pause takes effect after the current read.
			while (state == Download.downloading && from < end && (len = in.read(buffer, 0, Math.min(buffer.length, end - from))) != -1) {
				file.write(buffer, 0, len);
				from += len;
				parts[index] += len;
			}
			in.close();
		} finally {
			file.close();
			conn.disconnect();
		}
	}

	public void stopThread(String id) {
		state = Download.pause;
	}

	/**
	 * Stops the download and removes its file and record.
	 */
	public void cancel(String id) {
		state = Download.cancel;
		FileService.getInstance(context).delete(id);
		saveFile.delete();
	}

	private int[] parseParts(String stored) {
		// A missing stored value, or one with a different number of entries than threadNum (e.g.
		// "3,0" with three threads), starts every thread from zero; a non-numeric entry throws.
		int[] done = new int[threadNum];
		if (stored != null) {
			String[] values = stored.split(",");
			if (values.length == threadNum) {
				for (int i = 0; i < threadNum; i++) {
					done[i] = Integer.parseInt(values[i]);
				}
			}
		}
		return done;
	}

	private String joinParts() {
		// Values are written in thread order, e.g. 4,4,2 for three finished threads over 10 bytes.
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < parts.length; i++) {
			sb.append(i == 0 ? "" : ",").append(parts[i]);
		}
		return sb.toString();
	}
}
