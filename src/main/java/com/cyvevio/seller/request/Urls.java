/*
 * Holds every server endpoint address the request classes use. Each one is built once, when the
 * class loads, by appending a path to a single root. Request subclasses return one of these
 * constants from getUrl(), so changing the root moves all endpoints together. The root comes from
 * the system property qianxun.root and falls back to a fixed default when that property is unset.
 */
package com.cyvevio.seller.request;

/**
 * 网络请求URL
 */
public class Urls {
	/**
	 * This value is read only once, during class initialization, and every constant below is
	 * computed from it at that moment. Setting qianxun.root after the class has loaded changes
	 * nothing here. Paths are appended directly, so the root needs a trailing slash. For example,
	 * a root ending in qianxun/ plus 1/window/account/login gives
	 * …/qianxun/1/window/account/login.
	 */
	public static final String ROOT = System.getProperty("qianxun.root", "http://203.0.113.1:80/qianxun/");
	/**
	 * Image locations resolve under the same root, in its img/ folder, so they move with the
	 * endpoints when the root is overridden.
	 */
	public static final String IMG_URL = ROOT + "img/";

	/** 用户登陆 */
	public static final String LOGIN_URL = ROOT + "1/window/account/login";
	/** 退出登陆 */
	public static final String LOGOUT_URL = ROOT + "1/window/account/logout";
	/** 用户注册 */
	public static final String REGISTER_URL = ROOT
			+ "1/window/account/registration";

	/** 重置密码 */
	public static final String RESETPWD_URL = ROOT
			+ "1/window/account/password/reset";
	/** 修改密码 */
	public static final String UPDATEPWD_URL = ROOT
			+ "1/window/account/password/update";

	/** 重置手机号码 */
	public static final String RESETPHONE_URL = ROOT
			+ "1/window/account/uname/reset";
	/** 校验验证码 */
	public static final String VALIDATE_VERIFYCODE_URL = ROOT
			+ "1/common/verifycode/validation";

	/** 用户信息 */
	public static final String USERINFO_URL = ROOT
			+ "1/window/account/profile/display";
	/** 修改用户信息 */
	public static final String UPDATE_INFO_URL = ROOT
			+ "1/window/account/profile/update";
	/** 修改用户头像 */
	public static final String UPDATE_INFO_URL1 = ROOT
			+ "1/window/account/profile/image/update";

	/** 获取订单列表信息 */
	public static final String GET_ORDER_URL = ROOT + "1/window/order/display";

	/** 获取订单详细信息 */
	public static final String DETAILORDER_URL = ROOT
			+ "1/window/order/display/detail";
	/** 修改订单状态 */
	public static final String UPDATE_ORDERSTATUS_URL = ROOT
			+ "1/window/order/update";
	/** 删除订单 */
	public static final String DELETE_ORDERSTATUS_URL = ROOT
			+ "1/window/order/delete";

	/** 通知列表信息 */
	public static final String GET_NOTICELIST_URL = ROOT
			+ "1/window/notice/display";

	/** 获取商户菜品列表 */
	public static final String GET_DISH_URL = ROOT
			+ "/1/common/dish/display/bywindow";
	/** 创建新菜品 */
	public static final String CREATE_DISH_URL = ROOT
			+ "1/window/dish/create";
	/** 修改菜品 */
	public static final String UPDATE_DISH_URL = ROOT
			+ "1/window/dish/update";
	/** 修改菜品图片 */
	public static final String UPDATE_DISH_URL1 = ROOT
			+ "1/window/dish/image/update";
	/** 删除菜品 */
	public static final String DELETE_DISH_URL = ROOT
			+ "1/window/dish/delete";
	
	/** 获取菜品评论 */
	public static final String GET_COMMENTBYDISH_URL = ROOT
			+ "1/common/comment/display/bydish";
	/** 获取配送时间列表 */
	public static final String GET_DELIVERTIME_URL = ROOT
			+ "/1/common/delivertime/display/bywindow";
	/** 创建配送时间 */
	public static final String CREATE_DILEVERTIME_URL = ROOT
			+ "1/window/delivertime/create";
	/** 更新配送时间 */
	public static final String UPDATE_DILEVERTIME_URL = ROOT
			+ "1/window/delivertime/update";
	/** 删除配送时间 */
	public static final String DELETE_DILEVERTIME_URL = ROOT
			+ "1/window/delivertime/delete";
	
	/** 获取商户促销列表 */
	public static final String GET_PROMOTION_URL = ROOT
			+ "/1/common/promotion/display/bywindow";
	/** 创建促销 */
	public static final String CREATE_PROMOTION_URL = ROOT
			+ "1/window/promotion/create";
	/** 更新促销 */
	public static final String UPDATE_PROMOTION_URL = ROOT
			+ "1/window/promotion/update";
	/** 删除促销 */
	public static final String DELETE_PROMOTION_URL = ROOT
			+ "1/window/promotion/delete";
	
	/** 商户回复 */
	public static final String REPLYCOMMENT_URL = ROOT
			+ "1/window/comment/reply";
	
	/** 获取菜品销量信息*/
	public static final String DISHSALES_URL = ROOT
			+ "1/window/sales/dish";
	
	/** 反馈意见 */
	public static final String FEEDBACK_URL = ROOT
			+ "1/window/account/feedback";
	/** 获取校园列表信息 */
	public static final String SCHOOLDISPLAY_URL = ROOT
			+ "1/common/list/school/display";
	/** 获取饭堂列表信息 */
	public static final String CANTEENDISPLAY_URL = ROOT
			+ "1/common/list/canteen/display";
}
