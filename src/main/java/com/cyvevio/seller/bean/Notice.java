package com.cyvevio.seller.bean;

/**
 * 系统通知
 */
public class Notice {
	int id;
	String title;
	String content;
	String manager;
	String updateTime;
	public int getId() {
		return id;
	}
	public String getTitle() {
		return title;
	}
	public String getContent() {
		return content;
	}
	public String getManager() {
		return manager;
	}
	public String getUpdateTime() {
		return updateTime;
	}
}
