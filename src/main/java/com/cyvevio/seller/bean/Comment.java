/*
 * Holds one review of a dish: its grade, free text, time, the seller's reply and six yes/no tag
 * flags stored as ints. It can be built field by field, from a Dish that carries review data, or
 * from just time, grade and text. getCommentText turns the flags and the text into one display
 * line. Parcelable support lets it pass between screens in Intents, with writeToParcel and CREATOR
 * kept in the same field order.
 */
package com.cyvevio.seller.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class Comment implements Parcelable {
	int orders_dishes;
	String dishName;
	float grade;
	String text;
	String commentTime;
	String reply;
	/**
	 * A tag flag counts as set only when it equals 1; 0 is the default, and getCommentText treats
	 * any other value as unset.
	 */
	int delicious = 0;
	int fastDelivery = 0;
	int goodService = 0;
	int packagingClean = 0;
	int fullWeight = 0;
	int nutritionalBalance = 0;

	public Comment(int orders_dishes, String dishName, float grade, String text, String commentTime, int delicious, int fastDelivery, int goodService, int packagingClean, int fullWeight, int nutritionalBalance) {
		this.orders_dishes = orders_dishes;
		this.dishName = dishName;
		this.grade = grade;
		this.text = text;
		this.commentTime = commentTime;

		this.delicious = delicious;
		this.fastDelivery = fastDelivery;
		this.goodService = goodService;
		this.packagingClean = packagingClean;
		this.fullWeight = fullWeight;
		this.nutritionalBalance = nutritionalBalance;
	}

	public Comment() {

	}

	/**
	 * Copies the review fields from the dish; orders_dishes comes from the dish's id rather than
	 * its dishId, and all six flags keep their default 0.
	 */
	public Comment(Dish dish) {
		this.orders_dishes = dish.getId();
		this.dishName = dish.getDishName();
		this.grade = dish.getGrade();
		this.text = dish.getText();
		this.commentTime = dish.getCommentTime();
		this.reply = dish.getReply();
	}

	/**
	 * Leaves dishName, reply and orders_dishes at their defaults (null and 0) and every flag at 0.
	 */
	public Comment(String commentTime, float grade, String text) {
		this.commentTime = commentTime;
		this.grade = grade;
		this.text = text;
	}

	public String getDishName() {
		return dishName;
	}

	public void setDishName(String dishName) {
		this.dishName = dishName;
	}

	public int getOrders_dishes() {
		return orders_dishes;
	}

	public void setOrders_dishes(int orders_dishes) {
		this.orders_dishes = orders_dishes;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getCommentTime() {
		return commentTime;
	}

	public void setCommentTime(String commentTime) {
		this.commentTime = commentTime;
	}

	public String getReply() {
		return reply;
	}

	public void setReply(String reply) {
		this.reply = reply;
	}

	public float getGrade() {
		return grade;
	}

	public void setGrade(float grade) {
		this.grade = grade;
	}

	public int getDelicious() {
		return delicious;
	}

	public void setDelicious(int delicious) {
		this.delicious = delicious;
	}

	public int getFastDelivery() {
		return fastDelivery;
	}

	public void setFastDelivery(int fastDelivery) {
		this.fastDelivery = fastDelivery;
	}

	public int getGoodService() {
		return goodService;
	}

	public void setGoodService(int goodService) {
		this.goodService = goodService;
	}

	public int getPackagingClean() {
		return packagingClean;
	}

	public void setPackagingClean(int packagingClean) {
		this.packagingClean = packagingClean;
	}

	public int getFullWeight() {
		return fullWeight;
	}

	public void setFullWeight(int fullWeight) {
		this.fullWeight = fullWeight;
	}

	public int getNutritionalBalance() {
		return nutritionalBalance;
	}

	public void setNutritionalBalance(int nutritionalBalance) {
		this.nutritionalBalance = nutritionalBalance;
	}

	/**
	 * Appends a label for each flag equal to 1, each label but the last followed by a space, then
	 * "——" and the text if text is not null. For delicious=1, fastDelivery=1 and text "ok" the
	 * result is "味道好 配送速度快 ——ok"; with no flags set and null text it is an empty string.
	 */
	public String getCommentText() {
		StringBuilder builer = new StringBuilder();
		if (delicious == 1)
			builer.append("味道好 ");
		if (fastDelivery == 1)
			builer.append("配送速度快 ");
		if (goodService == 1)
			builer.append("服务态度好 ");
		if (packagingClean == 1)
			builer.append("包装卫生 ");
		if (fullWeight == 1)
			builer.append("分量足 ");
		if (nutritionalBalance == 1)
			builer.append("荤素搭配均匀");
		if(text != null)
			builer.append("——").append(text);
		return builer.toString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Parcel values are read back by position, not by name, so this write order must match the
		// reads in createFromParcel exactly.
		dest.writeInt(orders_dishes);
		dest.writeString(dishName);
		dest.writeFloat(grade);
		dest.writeString(text);
		dest.writeString(commentTime);
		dest.writeString(reply);
		dest.writeInt(delicious);
		dest.writeInt(fastDelivery);
		dest.writeInt(goodService);
		dest.writeInt(packagingClean);
		dest.writeInt(fullWeight);
		dest.writeInt(nutritionalBalance);

	}

	public static final Parcelable.Creator<Comment> CREATOR = new Parcelable.Creator<Comment>() {
		// 实现从source中创建出类的实例的功能
		@Override
		public Comment createFromParcel(Parcel source) {
			// Starts from the no-arg constructor and fills each field directly, in the same
			// sequence writeToParcel wrote them.
			Comment c = new Comment();
			c.orders_dishes = source.readInt();
			c.dishName = source.readString();
			c.grade = source.readFloat();
			c.text = source.readString();
			c.commentTime = source.readString();
			c.reply = source.readString();
			c.delicious = source.readInt();
			c.fastDelivery = source.readInt();
			c.goodService = source.readInt();
			c.packagingClean = source.readInt();
			c.fullWeight = source.readInt();
			c.nutritionalBalance = source.readInt();
			return c;
		}

		// 创建一个类型为T，长度为size的数组
		@Override
		public Comment[] newArray(int size) {
			return new Comment[size];
		}

	};
}
