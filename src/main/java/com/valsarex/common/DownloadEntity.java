/*
 * Plain holder for one download's state: its source path, image path, cache and save paths, name,
 * stop flag, size, speed, maximum size and the Handler to notify. It only stores values through
 * getters and setters, with no checks, defaults beyond Java's zero and null, or conversions, so
 * every rule about these values lies with the code that fills and reads them.
 */
package com.valsarex.common;

import android.os.Handler;

/**
 * 断点下载Basic entity
 */
public class DownloadEntity {
	/**
	 * Identifier kept as a string; nothing here enforces uniqueness.
	 */
	private String id;

	// 网络路径
	private String netpath;
	// 图片路径
	private String imgpath;
	// 缓存路径 （本地url）
	private String cachepath;
	// 名称，版本号等.apk
	private String name;
	// 停止下载设置
	private int isStop;

	// 大小
	private int size;

	// 速度
	private int speed;

	// 最大容量
	private int maxsize;

	// sd卡保存处理
	private String savePath;

	// handler
	private Handler handler;

	public int getIsStop() {
		return isStop;
	}

	/**
	 * Stored as given; any value is accepted, and the flag is never read or acted on here.
	 */
	public void setIsStop(int isStop) {
		this.isStop = isStop;
	}

	public int getSpeed() {
		return speed;
	}

	public void setSpeed(int speed) {
		this.speed = speed;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getMaxsize() {
		return maxsize;
	}

	public void setMaxsize(int maxsize) {
		this.maxsize = maxsize;
	}

	public Handler getHandler() {
		return handler;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public String getCachepath() {
		return cachepath;
	}

	public void setCachepath(String cachepath) {
		this.cachepath = cachepath;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNetpath() {
		return netpath;
	}

	public void setNetpath(String netpath) {
		this.netpath = netpath;
	}

	public String getImgpath() {
		return imgpath;
	}

	public void setImgpath(String imgpath) {
		this.imgpath = imgpath;
	}

	public String getSavePath() {
		return savePath;
	}

	public void setSavePath(String savePath) {
		this.savePath = savePath;
	}

}
