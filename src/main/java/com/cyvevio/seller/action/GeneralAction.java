/*
 * Builds requests for schools, canteens, comments on a dish, promotions, delivery times and
 * dishes, plus one verification-code check, and passes each to RequestManager. Every method
 * follows the same sequence: construct the request from the stored Context and the caller's
 * arguments, attach a new ProgressDialog if asked, set the caller's ResultListener, then call
 * RequestManager.add. No method returns a value, so results reach the caller only through that
 * listener, typed to the list or String each request yields. The only state shared by the methods
 * is the Context given to the constructor.
 */
package com.cyvevio.seller.action;

import android.content.Context;

import com.cyvevio.seller.bean.Canteen;
import com.cyvevio.seller.bean.Comment;
import com.cyvevio.seller.bean.DeliverTime;
import com.cyvevio.seller.bean.Dish;
import com.cyvevio.seller.bean.Promotion;
import com.cyvevio.seller.bean.School;
import com.cyvevio.seller.dialog.ProgressDialog;
import com.cyvevio.seller.manager.RequestManager;
import com.cyvevio.seller.manager.ResultListener;
import com.cyvevio.seller.request.CanteenDisplayRequest;
import com.cyvevio.seller.request.CommentByDishRequest;
import com.cyvevio.seller.request.DelivertimeListRequest;
import com.cyvevio.seller.request.DishListRequest;
import com.cyvevio.seller.request.PromotionListRequest;
import com.cyvevio.seller.request.SchoolDisplayRequest;
import com.cyvevio.seller.request.ValidateVerifyCodeRequest;

import java.util.ArrayList;

public class GeneralAction
{
	final static boolean SONG_DEBUG = true;
	final static String SONG_TAG = GeneralAction.class.getName();
	/**
	 * Context handed to every request constructor and every ProgressDialog this instance builds;
	 * it is assigned once in the constructor and never replaced.
	 */
	private Context context;
	
	public GeneralAction(Context context)
	{
		this.context = context;
	}

	/**
	 * page and limitls are forwarded unchanged to SchoolDisplayRequest; when showProgressBar is
	 * false, no dialog is set on the request at all.
	 */
	public void getSchoolList(boolean showProgressBar, String token, int page, int limitls, ResultListener<ArrayList<School>> resultListener)
	{
		SchoolDisplayRequest signInReq = new SchoolDisplayRequest(context, token, page, limitls);
		if(showProgressBar)
			signInReq.setProgressDialog(new ProgressDialog(context));
		// The listener is set before RequestManager.add, so the request already carries it when
		// the manager receives it; the same order holds in every method here.
		signInReq.setResultListener(resultListener);
		RequestManager.add(signInReq);
	}
	
	/**
	 * schoolid goes to the request with the paging values, in the order the CanteenDisplayRequest
	 * constructor takes them.
	 */
	public void getCanteenList(boolean showProgressBar, String token, int schoolid, int page, int limitls, ResultListener<ArrayList<Canteen>> resultListener)
	{
		CanteenDisplayRequest signInReq = new CanteenDisplayRequest(context, token, schoolid, page, limitls);
		if(showProgressBar)
			signInReq.setProgressDialog(new ProgressDialog(context));
		signInReq.setResultListener(resultListener);
		RequestManager.add(signInReq);
	}
	
	/**
	 * Unlike the other methods in this class, this one always attaches a ProgressDialog, because
	 * it has no flag to suppress it; the listener receives a String.
	 */
	public void validateVerifyCode(String token, String phonenumber, String otp, ResultListener<String> resultListener)
	{
		ValidateVerifyCodeRequest signInReq = new ValidateVerifyCodeRequest(context, token, phonenumber, otp);
		signInReq.setProgressDialog(new ProgressDialog(context));
		signInReq.setResultListener(resultListener);
		RequestManager.add(signInReq);
	}
	
	
	/**
	 * dishid is a long here, while every other id taken by this class is an int.
	 */
	public void getCommentByDish(boolean showprogressbar, String token, long dishid, int page, int limitls, ResultListener<ArrayList<Comment>> resultListener)
	{
		CommentByDishRequest signInReq = new CommentByDishRequest(context, token, dishid, page, limitls);
		if(showprogressbar)
			signInReq.setProgressDialog(new ProgressDialog(context));
		signInReq.setResultListener(resultListener);
		RequestManager.add(signInReq);
	}
	
	
	
	/**
	 * pagestatus, pageindex and pagesize are passed straight through to PromotionListRequest.
	 */
	public void getPromotion(boolean showprogressbar, String token, int pagestatus, int pageindex, int pagesize, ResultListener<ArrayList<Promotion>> resultListener)
	{
		PromotionListRequest signInReq = new PromotionListRequest(context, token, pagestatus, pageindex, pagesize);
		if(showprogressbar)
			signInReq.setProgressDialog(new ProgressDialog(context));
		signInReq.setResultListener(resultListener);
		RequestManager.add(signInReq);
	}
	
	/**
	 * Same sequence as the others, with dilevertime_type, pageindex and pagesize forwarded
	 * unchanged.
	 */
	public void getDelivertime(boolean showprogressbar, String token, int dilevertime_type, int pageindex, int pagesize , ResultListener<ArrayList<DeliverTime>> resultListener)
	{
		DelivertimeListRequest dilivertimelist = new DelivertimeListRequest(context, token,dilevertime_type, pageindex, pagesize);
		if(showprogressbar)
			dilivertimelist.setProgressDialog(new ProgressDialog(context));
		dilivertimelist.setResultListener(resultListener);
		RequestManager.add(dilivertimelist);
	}
	
	/**
	 * Takes offset and pagelimit rather than a page number, and passes them as given along with
	 * dish_type and catid.
	 */
	public void getDish(boolean showprogressbar, String token, int dish_type, int catid, int offset, int pagelimit ,ResultListener<ArrayList<Dish>> resultListener)
	{
		DishListRequest dishrequest = new DishListRequest(context, token, dish_type, catid, offset, pagelimit);
		if(showprogressbar)
			dishrequest.setProgressDialog(new ProgressDialog(context));
		dishrequest.setResultListener(resultListener);
		RequestManager.add(dishrequest);
	}
}
