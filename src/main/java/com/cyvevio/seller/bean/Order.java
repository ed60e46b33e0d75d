/*
 * Carries one food order's data as a Parcelable bean so it can be packed into a Parcel and rebuilt
 * on the other side. The constructors and setters fill the fields. writeToParcel and
 * CREATOR.createFromParcel must visit the same fields in the same order with matching types,
 * because a Parcel holds no field names. The only derived value is getDishListString, which joins
 * the names from the attached Dish list. Only getOrderId and getNotes replace null with an empty
 * string.
 */
package com.cyvevio.seller.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;

public class Order implements Parcelable{
	private int id;
	private String orderId;   //订单id
	private int orderStatus;  //订单状态
	private String createTime; //订单创建时间
	private String updateTime; //订单状态修改时间
	private String dealTime; //订单成交时间
	private int isValid2customer;  //是否对用户有效
	private int isValid2window;   //是否对窗口有效
	private int customerId; //购买用户id
	private String nickName; //留给用户的昵称
	private String customerTel; //留给用户的电话号码
	/**
	 * Starts at -1 rather than 0, so an order built with the no-argument or id-only constructor
	 * keeps -1 until a setter or the full constructor supplies a value.
	 */
	private int buildingId = -1; //收货地建筑id
	private String schoolName; //所属大学
	private String districtName; //所属校区
	private String buildingName; //楼宇名称
	private String terminalId; //终端号
	private int addressId; //收货地地址id
	private String address;  //收货地地址
	private String canteenName; //所属饭堂
	private long windowId; //窗口id
	private String windowName; //窗口名称
	private String windowTel; //窗口电话号码
	private int deliverTimeId; //期望送达时间id
	private String deliverTime; //期望送达时间
	/**
	 * The three amounts start at 0 and are kept as separate doubles; nothing in this class adds
	 * them up or checks their sign.
	 */
	private double deliverCost = 0; //配送费
	private double discount = 0;   //优惠金额
	private double foodCost = 0;   //食物价格
	private String promotionList; //优惠id列表
	private String notes;  //订单备注
	/**
	 * Null after the first two constructors unless set; getDishListString and the Parcel round
	 * trip both handle that case.
	 */
	private ArrayList<Dish> dishList;  //菜品清单
	
	/**
	 * Leaves every field at its default, including buildingId -1; createFromParcel starts from
	 * this constructor and then overwrites each field.
	 */
	public Order() {
		super();
	}
	
	/**
	 * Sets only the local id; orderId stays null, so getOrderId returns an empty string until it
	 * is set.
	 */
	public Order(int id) {
		super();
		this.id = id;
	}

	/**
	 * Stores every argument as given, including null strings and a null dishList, with no checks;
	 * buildingId here replaces the -1 default.
	 */
	public Order(int id, String orderId, int orderStatus, String createTime,
			String updateTime, String dealTime, int isValid2customer,
			int isValid2window, int customerId, String nickName,
			String customerTel, int buildingId, String schoolName,
			String districtName, String buildingName, String terminalId,
			int addressId, String address, String canteenName, long windowId,
			String windowName, String windowTel, int deliverTimeId,
			String deliverTime, double deliverCost, double discount,
			double foodCost, String promotionList, String notes,
			ArrayList<Dish> dishList) {
		super();
		this.id = id;
		this.orderId = orderId;
		this.orderStatus = orderStatus;
		this.createTime = createTime;
		this.updateTime = updateTime;
		this.dealTime = dealTime;
		this.isValid2customer = isValid2customer;
		this.isValid2window = isValid2window;
		this.customerId = customerId;
		this.nickName = nickName;
		this.customerTel = customerTel;
		this.buildingId = buildingId;
		this.schoolName = schoolName;
		this.districtName = districtName;
		this.buildingName = buildingName;
		this.terminalId = terminalId;
		this.addressId = addressId;
		this.address = address;
		this.canteenName = canteenName;
		this.windowId = windowId;
		this.windowName = windowName;
		this.windowTel = windowTel;
		this.deliverTimeId = deliverTimeId;
		this.deliverTime = deliverTime;
		this.deliverCost = deliverCost;
		this.discount = discount;
		this.foodCost = foodCost;
		this.promotionList = promotionList;
		this.notes = notes;
		this.dishList = dishList;
	}
	
	

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getWindowTel() {
		return windowTel;
	}

	public void setWindowTel(String windowTel) {
		this.windowTel = windowTel;
	}

	public String getSchoolName() {
		return schoolName;
	}

	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}

	public String getDistrictName() {
		return districtName;
	}

	public void setDistrictName(String districtName) {
		this.districtName = districtName;
	}

	public String getBuildingName() {
		return buildingName;
	}

	public void setBuildingName(String buildingName) {
		this.buildingName = buildingName;
	}

	public String getTerminalId() {
		return terminalId;
	}

	public void setTerminalId(String terminalId) {
		this.terminalId = terminalId;
	}

	public String getCustomerTel() {
		return customerTel;
	}

	public void setCustomerTel(String customerTel) {
		this.customerTel = customerTel;
	}

	public String getDeliverTime() {
		return deliverTime;
	}

	public void setDeliverTime(String deliverTime) {
		this.deliverTime = deliverTime;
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

	/**
	 * Never returns null: an unset orderId reads as an empty string, while the stored field itself
	 * stays null.
	 */
	public String getOrderId() {
		return orderId == null?"":orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	/**
	 * Like getOrderId, hands back an empty string for null notes, so callers can display or
	 * compare the result directly.
	 */
	public String getNotes() {
		return notes == null?"":notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public double getFoodCost() {
		return foodCost;
	}

	public void setFoodCost(double foodCost) {
		this.foodCost = foodCost;
	}

	public double getDeliverCost() {
		return deliverCost;
	}

	public void setDeliverCost(double deliverCost) {
		this.deliverCost = deliverCost;
	}

	public int getOrderStatus() {
		return orderStatus;
	}

	public void setOrderStatus(int orderStatus) {
		this.orderStatus = orderStatus;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public String getDealTime() {
		return dealTime;
	}

	public void setDealTime(String dealTime) {
		this.dealTime = dealTime;
	}

	public String getPromotionList() {
		return promotionList;
	}

	public void setPromotionList(String promotionList) {
		this.promotionList = promotionList;
	}

	public double getDiscount() {
		return discount;
	}

	public void setDiscount(double discount) {
		this.discount = discount;
	}

	public int getIsValid2customer() {
		return isValid2customer;
	}

	public void setIsValid2customer(int isValid2customer) {
		this.isValid2customer = isValid2customer;
	}

	public int getIsValid2window() {
		return isValid2window;
	}

	public void setIsValid2window(int isValid2window) {
		this.isValid2window = isValid2window;
	}

	
	
	
	public int getBuildingId() {
		return buildingId;
	}

	public void setBuildingId(int buildingId) {
		this.buildingId = buildingId;
	}

	public int getAddressId() {
		return addressId;
	}

	public void setAddressId(int addressId) {
		this.addressId = addressId;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public int getCustomerId() {
		return customerId;
	}

	public void setCustomerId(int customerId) {
		this.customerId = customerId;
	}

	public int getDeliverTimeId() {
		return deliverTimeId;
	}

	public void setDeliverTimeId(int deliverTimeId) {
		this.deliverTimeId = deliverTimeId;
	}

	
	public long getWindowId() {
		return windowId;
	}

	public void setWindowId(long windowId) {
		this.windowId = windowId;
	}

	/**
	 * Returns the stored list itself, so adding or removing dishes through the result changes this
	 * order.
	 */
	public ArrayList<Dish> getDishList() {
		return dishList;
	}

	/**
	 * Builds a display string by appending each dish name followed by a full-width comma, then
	 * dropping the last character. For dishes named A and B the loop yields "A，B，" and the trim
	 * gives "A，B". An empty list leaves rs empty, and a null list goes straight to the else
	 * branch; both return an empty string.
	 */
	public String getDishListString() {
		if(dishList!=null){
			String rs = "";
			for(Dish d: dishList){
				rs+=d.getDishName()+"，";
			}
			if(!TextUtils.isEmpty(rs)){
				// Removes exactly one character, the trailing separator; the isEmpty check keeps
				// substring from getting an end index of -1 when the list is empty.
				rs = rs.substring(0, rs.length()-1);
			}
			return rs;
		}else{
			return "";
		}
	}
	
	public void setDishList(ArrayList<Dish> dishList) {
		this.dishList = dishList;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes fields in declaration order. Any field added to the class must also be written here
	 * and read at the same position in createFromParcel, or every later read lands on the wrong
	 * bytes.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(orderId);
		dest.writeInt(orderStatus);
		dest.writeString(createTime);
		dest.writeString(updateTime);
		dest.writeString(dealTime);
		dest.writeInt(isValid2customer);
		dest.writeInt(isValid2window);
		dest.writeInt(customerId);
		dest.writeString(nickName);
		dest.writeString(customerTel);
		dest.writeInt(buildingId);
		dest.writeString(schoolName);
		dest.writeString(districtName);
		dest.writeString(buildingName);
		dest.writeString(terminalId);
		dest.writeInt(addressId);
		dest.writeString(address);
		dest.writeString(canteenName);
		// windowId is a long, so it is written with writeLong and must be read back with readLong
		// to keep the following values aligned.
		dest.writeLong(windowId);
		dest.writeString(windowName);
		dest.writeString(windowTel);
		dest.writeInt(deliverTimeId);
		dest.writeString(deliverTime);
		dest.writeDouble(deliverCost);
		dest.writeDouble(discount);
		dest.writeDouble(foodCost);
		dest.writeString(promotionList);
		dest.writeString(notes);
		// writeList writes each element with writeValue, so every Dish in the list must be a type
		// Parcel can write.
		dest.writeList(dishList);
	}
	
	/**
	 * Rebuilds an Order only from a Parcel produced by writeToParcel, since the reads follow its
	 * exact sequence.
	 */
	public static final Parcelable.Creator<Order> CREATOR = new Parcelable.Creator<Order>() {
		/**
		 * 调用此方法时，要按照写出对象时的顺序读回来。
		 */
		@Override
		public Order createFromParcel(Parcel source) {
			// Fields are assigned directly on a blank Order; each read below consumes the value
			// that the matching write put there.
			Order order = new Order();
			order.id = source.readInt();
			order.orderId = source.readString();
			order.orderStatus = source.readInt();
			order.createTime = source.readString();
			order.updateTime = source.readString();
			order.dealTime = source.readString();
			order.isValid2customer = source.readInt();
			order.isValid2window = source.readInt();
			order.customerId = source.readInt();
			order.nickName = source.readString();
			order.customerTel = source.readString();
			order.buildingId = source.readInt();
			order.schoolName = source.readString();
			order.districtName = source.readString();
			order.buildingName = source.readString();
			order.terminalId = source.readString();
			order.addressId = source.readInt();
			order.address = source.readString();
			order.canteenName = source.readString();
			order.windowId = source.readLong();
			order.windowName = source.readString();
			order.windowTel = source.readString();
			order.deliverTimeId = source.readInt();
			order.deliverTime = source.readString();
			order.deliverCost = source.readDouble();
			order.discount = source.readDouble();
			order.foodCost = source.readDouble();
			order.promotionList = source.readString();
			order.notes = source.readString();
			// A fresh list is created first because readList fills an existing list rather than
			// allocating one. As a result the rebuilt order always has a non-null dishList.
			order.dishList = new ArrayList<Dish>();
			// Dish's class loader is passed so Parcel can resolve the Dish class while reading the
			// elements.
			source.readList(order.dishList, Dish.class.getClassLoader());
			return order;
		}

		@Override
		public Order[] newArray(int size) {
			// Returns an array of nulls of the requested size, as the Creator contract expects.
			return new Order[size];
		}
	};
}
