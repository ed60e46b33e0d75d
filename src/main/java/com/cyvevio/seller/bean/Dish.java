/*
 * Models a dish both as a menu item (name, price, image, sales, window) and as a reviewed order
 * line (text, reply, times, grade), plus a local buy count. add and minus change that count, with
 * minus stopping at zero, and getBuyCount and getNumber read the same field. Dishes sort by price
 * through compareTo. Parcelable support writes and reads all eighteen fields in one fixed order.
 */
package com.cyvevio.seller.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class Dish implements Parcelable, Comparable<Dish>{
	private int isValid;
	private int id;
	private int dishId;
	private String dishName;
	private String text;
	private String reply;
	private String replyTime;
	private String commentTime;
	private double price;
	private int isHeat;
	private String description;
	private String imgAddr;
	private int sales;
	private float grade;
	private int windowId;
	private String windowName;
	private int commentNumber;
	/**
	 * Buy count for this dish, starting at 0; add, minus and both setters change it, and both
	 * getters return it.
	 */
	private int number = 0;
	
	public Dish() {
	}
	/**
	 * Sets only dishId; every other field keeps its default, including number at 0.
	 */
	public Dish(int dishId) {
		this.dishId = dishId;
	}
	
	/**
	 * isValid is not among the parameters, so it stays 0 here; in the argument list number comes
	 * before commentNumber.
	 */
	public Dish(int id, int dishId, String dishName, String text, String reply,
			String replyTime, String commentTime, double price, int isHeat,
			String description, String imgAddr, int sales, float grade,
			int windowId, String windowName, int number, int commentNumber) {
		super();
		this.id = id;
		this.dishId = dishId;
		this.dishName = dishName;
		this.text = text;
		this.reply = reply;
		this.replyTime = replyTime;
		this.commentTime = commentTime;
		this.price = price;
		this.isHeat = isHeat;
		this.description = description;
		this.imgAddr = imgAddr;
		this.sales = sales;
		this.grade = grade;
		this.windowId = windowId;
		this.windowName = windowName;
		this.number = number;
		this.commentNumber = commentNumber;
		
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getDishId() {
		return dishId;
	}
	public void setDishId(int dishId) {
		this.dishId = dishId;
	}
	public String getDishName() {
		return dishName;
	}
	public void setDishName(String dishName) {
		this.dishName = dishName;
	}
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	public String getReply() {
		return reply;
	}
	public void setReply(String reply) {
		this.reply = reply;
	}
	public String getReplyTime() {
		return replyTime;
	}
	public void setReplyTime(String replyTime) {
		this.replyTime = replyTime;
	}
	public String getCommentTime() {
		return commentTime;
	}
	public void setCommentTime(String commentTime) {
		this.commentTime = commentTime;
	}
	public double getPrice() {
		return price;
	}
	public void setPrice(double price) {
		this.price = price;
	}
	public int getIsHeat() {
		return isHeat;
	}

	public void setIsHeat(int isHeat) {
		this.isHeat = isHeat;
	}

	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getImgAddr() {
		return imgAddr;
	}
	public void setImgAddr(String imgAddr) {
		this.imgAddr = imgAddr;
	}
	
	public int getSales() {
		return sales;
	}
	public void setSales(int sales) {
		this.sales = sales;
	}

	public float getGrade() {
		return grade;
	}
	public void setGrade(float grade) {
		this.grade = grade;
	}
	
	public int getWindowId() {
		return windowId;
	}
	public void setWindowId(int windowId) {
		this.windowId = windowId;
	}
	public String getWindowName() {
		return windowName;
	}
	public void setWindowName(String windowName) {
		this.windowName = windowName;
	}
	public int getCommentNumber() {
		return commentNumber;
	}
	public void setCommentNumber(int commentNumber) {
		this.commentNumber = commentNumber;
	}
	
	public int getIsValid() {
		return isValid;
	}
	public void setIsValid(int isValid) {
		this.isValid = isValid;
	}
	
	/**
	 * Increments with no upper bound and returns the new count, e.g. 2 becomes 3.
	 */
	public int add() {
		number++;
		return number;
	}

	/**
	 * Decrements only while above zero, so a count of 0 stays 0 and is returned unchanged, while 1
	 * becomes 0.
	 */
	public int minus() {
		if(number > 0) {
			number--;
		}
		return number;
	}
	
	public int getBuyCount() {
		return number;
	}

	/**
	 * Same effect as setNumber; it accepts any int, negatives included, unlike minus, which never
	 * goes below zero.
	 */
	public void setBuycount(int number) {
		this.number = number;
	}
	
	public int getNumber() {
		return number;
	}
	public void setNumber(int number) {
		this.number = number;
	}
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order, with isValid written last, must match createFromParcel field by field;
		// adding or moving a write without doing the same there shifts every later read.
		dest.writeInt(id);
		dest.writeInt(dishId);
		dest.writeString(dishName);
		dest.writeString(text);
		dest.writeString(reply);
		dest.writeString(replyTime);
		dest.writeString(commentTime);
		dest.writeDouble(price);
		dest.writeInt(isHeat);
		dest.writeString(description);
		dest.writeString(imgAddr);
		dest.writeInt(sales);
		dest.writeFloat(grade);
		dest.writeInt(windowId);
		dest.writeString(windowName);
		dest.writeInt(number);
		dest.writeInt(commentNumber);
		dest.writeInt(isValid);
	}
	
	public static final Parcelable.Creator<Dish> CREATOR = new Parcelable.Creator<Dish>() {  
        //实现从source中创建出类的实例的功能  
        @Override  
        public Dish createFromParcel(Parcel source) {  
        	// Starts from the no-arg constructor, then overwrites every field from the parcel in
        	// write order.
        	Dish d=new Dish();  
        	d.id = source.readInt();
            d.dishId = source.readInt();
            d.dishName = source.readString();
        	d.text = source.readString(); 
        	d.reply = source.readString(); 
        	d.replyTime = source.readString(); 
        	d.commentTime = source.readString(); 
            d.price = source.readDouble();
            d.isHeat = source.readInt();
            d.description = source.readString();
            d.imgAddr = source.readString();
            d.sales = source.readInt();
            d.grade = source.readFloat();
            d.windowId = source.readInt();
            d.windowName = source.readString();
            d.number = source.readInt();
            d.commentNumber = source.readInt();
            d.isValid = source.readInt();
            return d;  
        }  
  
        //创建一个类型为T，长度为size的数组  
        @Override  
        public Dish[] newArray(int size) {  
            return new Dish[size];  
        }  
	};
	@Override
	public int compareTo(Dish another) {
		 // Orders by price only, ascending when sorted; equal prices give 0, so two different
		 // dishes at the same price tie. Double.compare keeps the order consistent even for NaN
		 // and -0.0.
		 int value = Double.compare(this.price, another.price);
	      return value;
	}
	
}
