/*
 * Plain serializable holder for one stored message: numeric id and type, text content, creation
 * time kept as a string, and an int read flag.
 */
package com.valsarex.kanku.entity;

import java.io.Serializable;

/**
 * One pushed message as MsgDBHelper stores it; read is 0 until the message is opened.
 */
public class Msg implements Serializable {

	/**
	 * A fixed serial version keeps serialized instances compatible as long as the fields stay
	 * unchanged.
	 */
	private static final long serialVersionUID = 1L;

	private int id;
	private int type;
	private String content;
	private String createTime;
	private int read;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public int getRead() {
		return read;
	}

	public void setRead(int read) {
		this.read = read;
	}
}
