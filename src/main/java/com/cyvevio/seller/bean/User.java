package com.cyvevio.seller.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 商家账号，字段与登录、个人信息接口返回的 data 同名
 */
public class User implements Parcelable {
	int id;
	String token;
	String userName;
	String password;
	String clientId;
	String registrationId;
	String version;
	String name;
	int schoolId;
	String schoolName;
	int canteenId;
	String canteenName;
	String windowName;
	int windowStatus;
	String imgAddr;
	int promotionNumber;
	int dishNumber;
	double grade;
	int sales;
	public User() {
	}
	protected User(Parcel in) {
		id = in.readInt();
		token = in.readString();
		userName = in.readString();
		password = in.readString();
		clientId = in.readString();
		registrationId = in.readString();
		version = in.readString();
		name = in.readString();
		schoolId = in.readInt();
		schoolName = in.readString();
		canteenId = in.readInt();
		canteenName = in.readString();
		windowName = in.readString();
		windowStatus = in.readInt();
		imgAddr = in.readString();
		promotionNumber = in.readInt();
		dishNumber = in.readInt();
		grade = in.readDouble();
		sales = in.readInt();
	}
	public int getId() {
		return id;
	}
	public String getToken() {
		return token;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getClientId() {
		return clientId;
	}
	public void setClientId(String clientId) {
		this.clientId = clientId;
	}
	public String getRegistrationId() {
		return registrationId;
	}
	public void setRegistrationId(String registrationId) {
		this.registrationId = registrationId;
	}
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setSchoolId(int schoolId) {
		this.schoolId = schoolId;
	}
	public String getSchoolName() {
		return schoolName;
	}
	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}
	public int getCanteenId() {
		return canteenId;
	}
	public void setCanteenId(int canteenId) {
		this.canteenId = canteenId;
	}
	public String getCanteenName() {
		return canteenName;
	}
	public void setCanteenName(String canteenName) {
		this.canteenName = canteenName;
	}
	public String getWindowName() {
		return windowName;
	}
	public void setWindowName(String windowName) {
		this.windowName = windowName;
	}
	public int getWindowStatus() {
		return windowStatus;
	}
	public void setWindowStatus(int windowStatus) {
		this.windowStatus = windowStatus;
	}
	public String getImgAddr() {
		return imgAddr;
	}
	public void setImgAddr(String imgAddr) {
		this.imgAddr = imgAddr;
	}
	public int getPromotionNumber() {
		return promotionNumber;
	}
	public int getDishNumber() {
		return dishNumber;
	}
	public double getGrade() {
		return grade;
	}
	public int getSales() {
		return sales;
	}
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(token);
		dest.writeString(userName);
		dest.writeString(password);
		dest.writeString(clientId);
		dest.writeString(registrationId);
		dest.writeString(version);
		dest.writeString(name);
		dest.writeInt(schoolId);
		dest.writeString(schoolName);
		dest.writeInt(canteenId);
		dest.writeString(canteenName);
		dest.writeString(windowName);
		dest.writeInt(windowStatus);
		dest.writeString(imgAddr);
		dest.writeInt(promotionNumber);
		dest.writeInt(dishNumber);
		dest.writeDouble(grade);
		dest.writeInt(sales);
	}
	public static final Creator<User> CREATOR = new Creator<User>() {
		@Override
		public User createFromParcel(Parcel in) {
			return new User(in);
		}
		@Override
		public User[] newArray(int size) {
			return new User[size];
		}
	};
}
