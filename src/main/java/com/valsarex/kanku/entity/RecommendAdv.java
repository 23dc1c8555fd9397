/*
 * Plain holder for a recommendation record: string properties plus an isVote flag, each exposed
 * through a getter and setter that store and return the value unchanged, with no validation or
 * conversion.
 */
package com.valsarex.kanku.entity;

public class RecommendAdv {

	private String id;
	private String title;
	private String preview;
	private String subIds;
	private String down;
	private String image;
	private String btnImage;
	private String btnClick;
	private String recommend;

	private String next;

	public String getNext() {
		return next;
	}

	public void setNext(String next) {
		this.next = next;
	}

	/**
	 * The boolean getter follows the bean form isVote, and its setter is setVote.
	 */
	public boolean isVote() {
		return isVote;
	}

	public void setVote(boolean isVote) {
		this.isVote = isVote;
	}

	/**
	 * Starts false, so a new instance reads false until setVote(true) is called.
	 */
	private boolean isVote = false;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPreview() {
		return preview;
	}

	public void setPreview(String preview) {
		this.preview = preview;
	}

	public String getSubIds() {
		return subIds;
	}

	public void setSubIds(String subIds) {
		this.subIds = subIds;
	}

	public String getDown() {
		return down;
	}

	public void setDown(String down) {
		this.down = down;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getBtnImage() {
		return btnImage;
	}

	public void setBtnImage(String btnImage) {
		this.btnImage = btnImage;
	}

	public String getBtnClick() {
		return btnClick;
	}

	public void setBtnClick(String btnClick) {
		this.btnClick = btnClick;
	}

	public String getRecommend() {
		return recommend;
	}

	public void setRecommend(String recommend) {
		this.recommend = recommend;
	}

	/**
	 * @return the contid
	 */
	public String getContid() {
		return contid;
	}

	/**
	 * @param contid the contid to set
	 */
	public void setContid(String contid) {
		this.contid = contid;
	}

	/**
	 * @return the disc
	 */
	public String getDisc() {
		return disc;
	}

	/**
	 * @param disc the disc to set
	 */
	public void setDisc(String disc) {
		this.disc = disc;
	}

	/**
	 * contid and disc work like the fields above, with plain getters and setters.
	 */
	private String contid;
	private String disc;


}
