/*
 * Plain serializable holder with public text fields and no behaviour; even type is kept as a
 * string.
 */
package com.dalnorix.kork.entity;

import java.io.Serializable;

/**
 * 推送通知的附加数据（extras）
 */
public class JPushBean implements Serializable {
    public String videoId;
    public String categoryId;
    public String mediaAssetsId;
    public String name;
    public String url;
    public String website;
    public String type;// 1..5
}
