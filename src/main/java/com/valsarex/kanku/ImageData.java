package com.valsarex.kanku;

/**
 * A banner of the games page: its picture, title, and either the app it opens (AppId) or the web
 * page (JumpToUrl) when AppId is empty.
 */
public class ImageData {
	public String ImageUrl;
	public String Title;
	public String AppId;
	public String JumpToUrl;
}
