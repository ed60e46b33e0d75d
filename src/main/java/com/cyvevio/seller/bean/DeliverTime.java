/*
 * Describes one delivery time slot: a day code, an id and a time text. toString supplies the row
 * label the adapter shows, and Parcelable support carries the slot into the edit screen.
 */
package com.cyvevio.seller.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class DeliverTime implements Parcelable {
	int date;
	int deliverTimeId;
	String time;

	public int getDate() {
		return date;
	}

	public void setDate(int date) {
		this.date = date;
	}

	public int getDeliverTimeId() {
		return deliverTimeId;
	}

	public void setDeliverTimeId(int deliverTimeId) {
		this.deliverTimeId = deliverTimeId;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String toString() {
		// Day code 1 prefixes "今天" and code 2 prefixes "明天", each followed by two spaces and the
		// time; any other code yields an empty string, so the row shows no text.
		return date == 1 ? "今天  " + time : date == 2 ? "明天  " + time : "";
	}

	@Override
	public int describeContents() {

		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(date);
		dest.writeInt(deliverTimeId);
		dest.writeString(time);

	}

	public static final Parcelable.Creator<DeliverTime> CREATOR = new Parcelable.Creator<DeliverTime>() {
		// 实现从source中创建出类的实例的功能
		@Override
		public DeliverTime createFromParcel(Parcel source) {
			DeliverTime d = new DeliverTime();
			d.date = source.readInt();
			d.deliverTimeId = source.readInt();
			d.time = source.readString();
			return d;
		}

		// 创建一个类型为T，长度为size的数组
		@Override
		public DeliverTime[] newArray(int size) {
			return new DeliverTime[size];
		}

	};

}
