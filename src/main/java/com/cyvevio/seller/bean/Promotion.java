/*
 * Holds one promotion's identifier, type and rule text, and makes it Parcelable by writing and
 * reading the three fields in the same fixed order.
 */
package com.cyvevio.seller.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.db.annotation.Id;

public class Promotion implements Parcelable{
	@Id
	int promotionId;
	int proTypeId;
	String rules;
	
	public Promotion() {
		super();
	}
	
	public Promotion(int promotionId) {
		super();
		this.promotionId = promotionId;
	}

	public Promotion(int promotionId, int proTypeId, String rules) {
		super();
		this.promotionId = promotionId;
		this.proTypeId = proTypeId;
		this.rules = rules;
	}
	
	public int getPromotionId() {
		return promotionId;
	}
	public void setPromotionId(int promotionId) {
		this.promotionId = promotionId;
	}
	public int getProTypeId() {
		return proTypeId;
	}
	public void setProTypeId(int proTypeId) {
		this.proTypeId = proTypeId;
	}
	public String getRules() {
		return rules;
	}
	public void setRules(String rules) {
		this.rules = rules;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order here (promotionId, proTypeId, rules) must match the reads in createFromParcel
		// exactly.
		dest.writeInt(promotionId);
		dest.writeInt(proTypeId);
		dest.writeString(rules);
	}

	public static final Parcelable.Creator<Promotion> CREATOR = new Parcelable.Creator<Promotion>() {
		/**
		 * 调用此方法时，要按照写出对象时的顺序读回来。
		 */
		@Override
		public Promotion createFromParcel(Parcel source) {
			Promotion promo = new Promotion();
			// Both ints are read before the string, mirroring writeToParcel; any change there must
			// be repeated here.
			promo.promotionId = source.readInt();
			promo.proTypeId = source.readInt();
			promo.rules = source.readString();
			return promo;
		}

		@Override
		public Promotion[] newArray(int size) {
			return new Promotion[size];
		}
	};
	
}
