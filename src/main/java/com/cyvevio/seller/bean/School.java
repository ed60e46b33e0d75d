package com.cyvevio.seller.bean;

public class School {
	int schoolId;
	String schoolName;
	public int getSchoolId() {
		return schoolId;
	}
	public String getSchoolName() {
		return schoolName;
	}
}
