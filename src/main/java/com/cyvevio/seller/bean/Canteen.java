/*
 * Holds a canteen's id, name and image address, with the id marked by xUtils' @Id as its database
 * key.
 */
package com.cyvevio.seller.bean;

import com.lidroid.xutils.db.annotation.Id;

public class Canteen {
	@Id
	int canteenId;
	String canteenName;
	String imgAddr;
	public Canteen(int canteenId, String canteenName, String imgAddr) {
		super();
		this.canteenId = canteenId;
		this.canteenName = canteenName;
		this.imgAddr = imgAddr;
	}
	public String getCanteenName() {
		return canteenName;
	}
	public void setCanteenName(String canteenName) {
		this.canteenName = canteenName;
	}
	public String getImgAddr() {
		return imgAddr;
	}
	public void setImgAddr(String imgAddr) {
		this.imgAddr = imgAddr;
	}
	public int getCanteenId() {
		return canteenId;
	}
	public void setCanteenId(int canteenId) {
		this.canteenId = canteenId;
	}
	/**
	 * Joins id and name with a dash, e.g. id 3 and name "East" give "3-East".
	 */
	public String toString(){
		return canteenId + "-" + canteenName;
	}
}
