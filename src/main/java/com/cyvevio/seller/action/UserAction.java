/*
 * Builds requests for account, profile, promotion, delivery-time, dish, order, comment-reply,
 * sales and notice operations, and passes each to RequestManager. Each method creates one request
 * from the stored Context and its arguments, attaches a ProgressDialog, sets the caller's
 * ResultListener and then calls RequestManager.add. The methods return nothing, so results arrive
 * only through the listener. A dialog is optional only in methods whose first parameter is a
 * boolean (login, the four deletes, getOrder and getNoticeList); every other method always
 * attaches one. register, login and resetPassword take no token, and every other method passes
 * one.
 */
package com.cyvevio.seller.action;

import android.content.Context;

import com.cyvevio.seller.bean.DeliverTime;
import com.cyvevio.seller.bean.Dish;
import com.cyvevio.seller.bean.Notice;
import com.cyvevio.seller.bean.Order;
import com.cyvevio.seller.bean.Promotion;
import com.cyvevio.seller.bean.Sales;
import com.cyvevio.seller.bean.User;
import com.cyvevio.seller.dialog.ProgressDialog;
import com.cyvevio.seller.manager.RequestManager;
import com.cyvevio.seller.manager.ResultListener;
import com.cyvevio.seller.request.AddDilevertimeRequest;
import com.cyvevio.seller.request.AddDishRequest;
import com.cyvevio.seller.request.AddPromotionRequest;
import com.cyvevio.seller.request.DeleteDeliverTimeRequest;
import com.cyvevio.seller.request.DeleteDishRequest;
import com.cyvevio.seller.request.DeleteOrderRequest;
import com.cyvevio.seller.request.DeletePromotionRequest;
import com.cyvevio.seller.request.DishSalesRequest;
import com.cyvevio.seller.request.FeedbackRequest;
import com.cyvevio.seller.request.NoticeListRequest;
import com.cyvevio.seller.request.OrderDetailRequest;
import com.cyvevio.seller.request.OrderRequest;
import com.cyvevio.seller.request.ReplyCommentRequest;
import com.cyvevio.seller.request.UpdateDilevertimeRequest;
import com.cyvevio.seller.request.UpdateDishRequest;
import com.cyvevio.seller.request.UpdateDishRequest1;
import com.cyvevio.seller.request.UpdateOrderStatusRequest;
import com.cyvevio.seller.request.UpdatePromotionRequest;
import com.cyvevio.seller.request.UserInfoRequest;
import com.cyvevio.seller.request.UserInfoUpdate;
import com.cyvevio.seller.request.UserInfoUpdate1;
import com.cyvevio.seller.request.UserLoginRequest;
import com.cyvevio.seller.request.UserLogoutRequest;
import com.cyvevio.seller.request.UserRegisterRequest;
import com.cyvevio.seller.request.UserResetPassword;
import com.cyvevio.seller.request.UserResetPhone;
import com.cyvevio.seller.request.UserUpdatePassword;

import java.io.File;
import java.util.ArrayList;

public class UserAction
{
	final static boolean SONG_DEBUG = true;
	final static String SONG_TAG = UserAction.class.getName();
	
	/**
	 * Context used by each request and each dialog built here; it is set once in the constructor.
	 */
	private Context context;

	public UserAction(Context context)
	{
		this.context = context;
	}

	/**
	 * Needs no token: the User, password2 and lastname all go to UserRegisterRequest, a dialog is
	 * always shown, and the listener receives a User.
	 */
	public void register(User user, String password2, String lastname, ResultListener<User> resultListener)
	{
		UserRegisterRequest signInReq = new UserRegisterRequest(context, user, password2, lastname);
		signInReq.setProgressDialog(new ProgressDialog(context));
		signInReq.setResultListener(resultListener);
		RequestManager.add(signInReq);
	}
	
	/**
	 * Also takes no token, only the User; the listener is typed to User, so the result is
	 * delivered as a User object.
	 */
	public void login(boolean showProgressbar, User user, ResultListener<User> resultListener)
	{
		UserLoginRequest signInReq = new UserLoginRequest(context, user);
		if(showProgressbar)
			signInReq.setProgressDialog(new ProgressDialog(context));
		signInReq.setResultListener(resultListener);
		RequestManager.add(signInReq);
	}

	/**
	 * The token is the only argument besides the listener, which receives a String.
	 */
	public void logout(String token, ResultListener<String> resultListener)
	{
		UserLogoutRequest signoutReq = new UserLogoutRequest(context, token);
		signoutReq.setProgressDialog(new ProgressDialog(context));
		signoutReq.setResultListener(resultListener);
		RequestManager.add(signoutReq);
	}
	
	/**
	 * Old, new1 and new2 are forwarded as three separate strings; nothing here compares new1 with
	 * new2.
	 */
	public void updatePassword(String token, String Old, String new1, String new2, ResultListener<String> resultListener) {
		UserUpdatePassword signoutReq = new UserUpdatePassword(context, token, Old, new1, new2);
		signoutReq.setProgressDialog(new ProgressDialog(context));
		signoutReq.setResultListener(resultListener);
		RequestManager.add(signoutReq);
		
	}
	
	/**
	 * Works without a token, keyed on phoneNumber and lastname; as in updatePassword, both new
	 * password strings are passed on without being checked here.
	 */
	public void resetPassword(String phoneNumber,String lastname, String new_password, String new_password2 , ResultListener<String> resultListener){
		UserResetPassword resetpwd = new UserResetPassword(context, phoneNumber, lastname, new_password, new_password2);
		resetpwd.setProgressDialog(new ProgressDialog(context));
		resetpwd.setResultListener(resultListener);
		RequestManager.add(resetpwd);
	}
	
	/**
	 * Sends the token together with the current password and new_phonenumber.
	 */
	public void resetPhone(String token,String password, String new_phonenumber, ResultListener<String> resultListener){
		UserResetPhone resetpwd = new UserResetPhone(context, token, password, new_phonenumber);
		resetpwd.setProgressDialog(new ProgressDialog(context));
		resetpwd.setResultListener(resultListener);
		RequestManager.add(resetpwd);
	}
	
	
	
	/**
	 * Unlike updateInfo, the listener here receives a User rather than a String.
	 */
	public void getUinfo(String token, ResultListener<User> resultListener) {
		UserInfoRequest updateInfoReq = new UserInfoRequest(context, token);
		updateInfoReq.setProgressDialog(new ProgressDialog(context));
		updateInfoReq.setResultListener(resultListener);
		RequestManager.add(updateInfoReq);
		
	}
	
	/**
	 * Gender is an int, passed unchanged along with First_name and last_name.
	 */
	public void updateInfo(String token, String First_name, String last_name, int Gender, ResultListener<String> resultListener) {
		UserInfoUpdate updateInfoReq = new UserInfoUpdate(context, token, First_name, last_name, Gender);
		updateInfoReq.setProgressDialog(new ProgressDialog(context));
		updateInfoReq.setResultListener(resultListener);
		RequestManager.add(updateInfoReq);
	}
	
	/**
	 * Sends the image File through UserInfoUpdate1; the text fields handled by updateInfo go
	 * through a separate request class.
	 */
	public void updateLogo(String token, File image, ResultListener<String> resultListener){
		UserInfoUpdate1 updateLogoReq = new UserInfoUpdate1(context, token, image);
		updateLogoReq.setProgressDialog(new ProgressDialog(context));
		updateLogoReq.setResultListener(resultListener);
		RequestManager.add(updateLogoReq);
	}
	
	/**
	 * type, desc and title are handed to FeedbackRequest in that order, after the token.
	 */
	public void feedBack(String token, int type, String desc, String title, ResultListener<String> resultListener) {
		FeedbackRequest feedbackRequest = new FeedbackRequest(context, token, type, desc, title);
		feedbackRequest.setProgressDialog(new ProgressDialog(context));
		feedbackRequest.setResultListener(resultListener);
		RequestManager.add(feedbackRequest);
	}
	
	/**
	 * promotion_data is a single String, and this method does not inspect its contents.
	 */
	public void createPromotion(String token, int promotion_type, String promotion_data, ResultListener<String> resultListener) {
		AddPromotionRequest addPromotionRequest = new AddPromotionRequest(context, token, promotion_type, promotion_data);
		addPromotionRequest.setProgressDialog(new ProgressDialog(context));
		addPromotionRequest.setResultListener(resultListener);
		RequestManager.add(addPromotionRequest);
	}
	
	/**
	 * Takes promotionid in addition to the type and data that createPromotion sends.
	 */
	public void updatePromotion(String token, int promotionid, int promotion_type,String promotion_data, ResultListener<String> resultListener){
		UpdatePromotionRequest updatepromo = new UpdatePromotionRequest(context, token, promotionid, promotion_type, promotion_data);
		updatepromo.setProgressDialog(new ProgressDialog(context));
		updatepromo.setResultListener(resultListener);
		RequestManager.add(updatepromo);
	}
	
	/**
	 * Passes the whole Promotion object rather than just its id; as with the other delete methods,
	 * the listener receives an ArrayList of Integer and the dialog depends on showProgressBar.
	 */
	public void deletePromotion(boolean showProgressBar, String token, Promotion promotion, ResultListener<ArrayList<Integer>> resultListener) {


		DeletePromotionRequest deletePromotionRequest = new DeletePromotionRequest(context, token, promotion);
		if(showProgressBar)
			deletePromotionRequest.setProgressDialog(new ProgressDialog(context));
		deletePromotionRequest.setResultListener(resultListener);
		RequestManager.add(deletePromotionRequest);


	}
	
	/**
	 * Same shape as createPromotion: a type int and a data String, with a dialog always shown.
	 */
	public void createDilevertime(String token, int type, String data, ResultListener<String> resultListener){
		AddDilevertimeRequest adddilevertime = new AddDilevertimeRequest(context, token, type, data);
		adddilevertime.setProgressDialog(new ProgressDialog(context));
		adddilevertime.setResultListener(resultListener);
		RequestManager.add(adddilevertime);
	}
	
	/**
	 * deliver_id selects the entry, and type and data are forwarded as in createDilevertime.
	 */
	public void updateDilevertime(String token,int deliver_id, int type, String data, ResultListener<String> resultListener) {
		UpdateDilevertimeRequest updatedilivertime = new UpdateDilevertimeRequest(context, token, deliver_id, type, data);
		updatedilivertime.setProgressDialog(new ProgressDialog(context));
		updatedilivertime.setResultListener(resultListener);
		RequestManager.add(updatedilivertime);
	}

	/**
	 * Takes the DeliverTime object, with the same optional dialog and Integer-list listener as
	 * deletePromotion.
	 */
	public void deleteDeliverTime(boolean showProgressBar, String token, DeliverTime deliverTime, ResultListener<ArrayList<Integer>> resultListener) {


		DeleteDeliverTimeRequest deleteDeliverTimeRequest = new DeleteDeliverTimeRequest(context, token, deliverTime);
		if(showProgressBar)
			deleteDeliverTimeRequest.setProgressDialog(new ProgressDialog(context));
		deleteDeliverTimeRequest.setResultListener(resultListener);
		RequestManager.add(deleteDeliverTimeRequest);


	}
	
	/**
	 * Sends the Dish and its image File together in one request.
	 */
	public void createDish(String token, Dish dish, File img , ResultListener<String> resultListener) {
		AddDishRequest addDishRequest = new AddDishRequest(context, token, dish , img);
		addDishRequest.setProgressDialog(new ProgressDialog(context));
		addDishRequest.setResultListener(resultListener);
		RequestManager.add(addDishRequest);
	}
	
	
	/**
	 * Updates from the Dish object alone, with no image attached.
	 */
	public void updateDish(String token,Dish dish, ResultListener<String> resultListener) {
		UpdateDishRequest updatedish = new UpdateDishRequest(context, token, dish);
		updatedish.setProgressDialog(new ProgressDialog(context));
		updatedish.setResultListener(resultListener);
		RequestManager.add(updatedish);
	}
	
	/**
	 * Image counterpart of updateDish: it identifies the dish only by an int id and sends the
	 * File.
	 */
	public void updateDish1(String token,int id ,File img, ResultListener<String> resultListener) {
		UpdateDishRequest1 updatedish = new UpdateDishRequest1(context, token, id,img);
		updatedish.setProgressDialog(new ProgressDialog(context));
		updatedish.setResultListener(resultListener);
		RequestManager.add(updatedish);
	}
	
	/**
	 * Passes the whole Dish object; the dialog is shown only when showProgressBar is true.
	 */
	public void deleteDish(boolean showProgressBar, String token,Dish dish, ResultListener<ArrayList<Integer>> resultListener) {


		DeleteDishRequest deletedishRequest = new DeleteDishRequest(context, token, dish);
		if(showProgressBar)
			deletedishRequest.setProgressDialog(new ProgressDialog(context));
		deletedishRequest.setResultListener(resultListener);
		RequestManager.add(deletedishRequest);


	}
	
	/**
	 * order_status, page and limitls reach OrderRequest unchanged, and the listener receives a
	 * list of Order.
	 */
	public void getOrder(boolean showprogressbar, String token, int order_status, int page, int limitls, ResultListener<ArrayList<Order>> resultListener)
	{
		OrderRequest orderRequest = new OrderRequest(context, token, order_status, page, limitls);
		if(showprogressbar)
			orderRequest.setProgressDialog(new ProgressDialog(context));
		orderRequest.setResultListener(resultListener);
		RequestManager.add(orderRequest);
	}
	
	
	/**
	 * The listener receives a single Order rather than a list, and a dialog is always attached.
	 */
	public void getDetailOrder(String token, int order_id, ResultListener<Order> resultListener)
	{
		OrderDetailRequest orderRequest = new OrderDetailRequest(context, token, order_id);
		orderRequest.setProgressDialog(new ProgressDialog(context));
		orderRequest.setResultListener(resultListener);
		RequestManager.add(orderRequest);
	}
	
	
	/**
	 * Both old_order_status and new_order_status go into the request, so it carries the current
	 * status the caller holds as well as the target status.
	 */
	public void updateOrderStatus(String token, int orderId, int old_order_status,int new_order_status, ResultListener<String> resultListener){
		UpdateOrderStatusRequest updateOrderStatusRequest = new UpdateOrderStatusRequest(context, token, orderId, old_order_status, new_order_status);
		updateOrderStatusRequest.setProgressDialog(new ProgressDialog(context));
		updateOrderStatusRequest.setResultListener(resultListener);
		RequestManager.add(updateOrderStatusRequest);
	}
	
	/**
	 * Takes the whole Order object, with the same optional dialog and Integer-list listener as the
	 * other delete methods.
	 */
	public void deleteOrder( boolean showProgressBar,String token,Order order, ResultListener<ArrayList<Integer>> resultListener){
		DeleteOrderRequest deleteOrder = new DeleteOrderRequest(context, token, order);
		if(showProgressBar)
			deleteOrder.setProgressDialog(new ProgressDialog(context));
		deleteOrder.setResultListener(resultListener);
		RequestManager.add(deleteOrder);
	
	}
	
	/**
	 * Identifies the target by orderid and dishid together, and sends comment as the text String.
	 */
	public void replyComment(String token, int orderid, int dishid, String comment, ResultListener<String> resultListener){
		ReplyCommentRequest replyComment = new ReplyCommentRequest(context, token, orderid, dishid, comment);
		replyComment.setProgressDialog(new ProgressDialog(context));
		replyComment.setResultListener(resultListener);
		RequestManager.add(replyComment);
	}
	
	
	/**
	 * start_date and end_date are Strings passed on without parsing or checks here; the result is
	 * a single Sales object, not a list.
	 */
	public void getDishSales(String token, String start_date, String end_date, ResultListener<Sales> resultListener){
	
		DishSalesRequest getDishSales = new DishSalesRequest(context, token, start_date, end_date);
		getDishSales.setProgressDialog(new ProgressDialog(context));
		getDishSales.setResultListener(resultListener);
		RequestManager.add(getDishSales);
		
	}
	
	
	/**
	 * Pages by offset and pagelimit, as GeneralAction.getDish does, rather than by a page number.
	 */
	public void getNoticeList(boolean showProgressBar, String token, int offset, int pagelimit, ResultListener<ArrayList<Notice>> resultListener){
		NoticeListRequest getNoticeList = new NoticeListRequest(context, token, offset, pagelimit);
		if(showProgressBar)
			getNoticeList.setProgressDialog(new ProgressDialog(context));
		getNoticeList.setResultListener(resultListener);
		RequestManager.add(getNoticeList);
		
	}
}
