/*
 * Runs seller sign-up in two steps on one screen: first phone verification, then the account form.
 * An SMS code is requested through SMSSDK, whose callbacks are forwarded as Messages to handler to
 * show toasts. The typed code is checked with GeneralAction, and on success the verification
 * layout is hidden and the registration layout shown. The school and canteen fields open PopupList
 * menus built from lists fetched on first touch and cached in schools and canteens, and picking a
 * school drops the cached canteens. register validates the form, resolves the chosen names to ids
 * from those caches and posts a User through UserAction, whose reply goes to resultListener.
 */
package com.cyvevio.seller;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.cyvevio.seller.action.GeneralAction;
import com.cyvevio.seller.action.UserAction;
import com.cyvevio.seller.bean.Canteen;
import com.cyvevio.seller.bean.School;
import com.cyvevio.seller.bean.User;
import com.cyvevio.seller.dialog.NoticeDialog;
import com.cyvevio.seller.dialog.ProgressDialog;
import com.cyvevio.seller.manager.ResultListener;
import com.cyvevio.seller.widget.PopupList;

import java.util.ArrayList;
import java.util.Iterator;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {

	EditText name,school,canteen,window_name,pwd,pwd1;//几个输入框
	ImageButton clean_name,clean_window_name,clean_pwd,clean_pwd1;//几个清空按钮
	Button commit;//注册提交
	
	/**
	 * Created lazily by whichever of verify, getSchool or getCanteen runs first, and then shared
	 * by all three.
	 */
	GeneralAction action;
	UserAction userAction;
	
	private ImageButton topbarLeft,topbarRight;//顶部bar左右
	private TextView topbarText;//顶部bar文字
	
	/**
	 * Each popup is built once from its cached list and reused; popupCanteen is set back to null
	 * when a new school is picked, so it is rebuilt from the new canteen list.
	 */
	PopupList popupSchool,popupCanteen;
	
	/**
	 * Null until a fetch succeeds; while null, touching the field starts a fetch instead of
	 * showing a popup, and getSchoolId and getCanteenId return -1.
	 */
	ArrayList<School> schools;
	ArrayList<Canteen> canteens;
	
	//短信验证部分：
	private Button verify_commit,obtain_verify_commit;//        注册提交  和获取验证码
	private EditText verify_phone,verify_code;//验证步骤   手机号输入编辑框   验证编辑框
	private View verify_wrapper,step2;//验证步骤布局   ，注册步骤布局
	private ImageButton clean_verify_phone;//清空按钮
	
	private static String APPKEY = "YOUR_SMSSDK_APPKEY";
	private static String APPSECRET = "YOUR_SMSSDK_APPSECRET";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regisger);
		init();
		smssdk_init();
		jpush_init();
	}


	private void smssdk_init() {
		SMSSDK.initSDK(this, APPKEY, APPSECRET);/**初始化sdk*/
		
        // afterEvent only copies event, result and data into a Message; the toasts are shown later
        // in handler.handleMessage on the handler's looper, not inside the SDK callback.
        EventHandler eh=new EventHandler(){
            public void afterEvent(int event, int result, Object data) {
                Message msg = new Message();
                msg.arg1 = event;
                msg.arg2 = result;
                msg.obj = data;
                handler.sendMessage(msg);
            }
        };
        SMSSDK.registerEventHandler(eh); //注册短信回调
	}


	private void jpush_init() {
		/*极光推送服务初始化*/
		JPushInterface.init(getApplicationContext());
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		 // Removes every SMSSDK event handler, including the one registered in smssdk_init, so no
		 // callbacks post to this activity's handler after it is destroyed.
		 SMSSDK.unregisterAllEventHandler();
	}
	
	/**
	 * Created as a field initializer, so it is bound to the looper of the thread that constructs
	 * the activity. On any result other than -1, data is cast to Throwable, its stack trace is
	 * printed and the user is told that no code was sent.
	 */
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int event = msg.arg1;
			int result = msg.arg2;
			Object data = msg.obj;
			Log.e("event", "event="+event);
			// -1 is the only result this handler treats as completion; with that result, an event
			// code other than the two checked below shows no toast.
			if (result == -1) {//短信操作完成
				if (event == 3) {//提交验证码成功
				   Toast.makeText(getApplicationContext(), "提交验证码成功", Toast.LENGTH_SHORT).show();
				} else if (event == 2){//获取验证码成功
				    Toast.makeText(getApplicationContext(), "验证码已经发送", Toast.LENGTH_SHORT).show();
				}
			} else {
				((Throwable) data).printStackTrace();
				Toast.makeText(getApplicationContext(), "获取验证码失败", Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	private void init(){
		topbarLeft = (ImageButton)findViewById(R.id.top_bar_left);
		topbarRight = (ImageButton)findViewById(R.id.top_bar_right);
		topbarText = (TextView)findViewById(R.id.top_bar_text);
		topbarRight.setVisibility(View.INVISIBLE);
		topbarText.setText(R.string.register);
		topbarLeft.setOnClickListener(this);
		
		//--------------验证步骤
		verify_wrapper = findViewById(R.id.veri_wrapper);
		verify_phone = (EditText)findViewById(R.id.verify_phone);
		clean_verify_phone = (ImageButton)findViewById(R.id.verify_clean_phone);
		verify_code = (EditText)findViewById(R.id.verifycode);
		obtain_verify_commit = (Button)findViewById(R.id.obtain_verifycode);
		verify_commit = (Button)findViewById(R.id.verify_commit);
		
		//---------------注册步骤
		step2 = findViewById(R.id.register_step2);
		name = (EditText)findViewById(R.id.name);
		clean_name = (ImageButton)findViewById(R.id.clean_name);
		school = (EditText)findViewById(R.id.school);
		canteen = (EditText)findViewById(R.id.canteen);
		window_name = (EditText)findViewById(R.id.window_name);
		clean_window_name = (ImageButton)findViewById(R.id.clean_window_name);
		pwd = (EditText)findViewById(R.id.pwd);
		clean_pwd = (ImageButton)findViewById(R.id.clean_pwd);
		pwd1 = (EditText)findViewById(R.id.pwd1);
		clean_pwd1 = (ImageButton)findViewById(R.id.clean_pwd1);
		commit = (Button)findViewById(R.id.commit);
		
		//为文本添加一个可伸缩的文字图片，放置与EditText左边
		setDrawableLeft(verify_phone,16,R.drawable.textfield_drawable_username_selector);
		setDrawableLeft(verify_code,16,R.drawable.textfield_drawable_email_selector);
		
		// Fires on every touch event of the field, not just a tap, and returning false lets the
		// EditText handle the event as usual; until a fetch succeeds, each such event starts
		// another getSchool request.
		school.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if(!popuSchool(schools)){//无缓存时，popuSchool返回false，从服务器获取
					getSchool(true);
				}
				return false;
			}
		});
		
		// Same pattern for canteens; the fetch is scoped to the school id resolved from the school
		// field's current text.
		canteen.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if(!popuCanteen(canteens)){
					getCanteen(true);
				}
				return false;
			}
		});
		
		bindTextWatcher();
		
		obtain_verify_commit.setOnClickListener(this);
		verify_commit.setOnClickListener(this);
		commit.setOnClickListener(this);
	}
	
	
	/**
	 * Converts dp to pixels with the screen's display metrics; for example, 16 dp at density 2.0
	 * gives 32.0, which callers truncate to int.
	 */
	private final float dp2px(int dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, getResources().getDisplayMetrics());
    }
	
	private final void setDrawableLeft(TextView view, int size, int resId) {
        // setCompoundDrawables draws with the drawable's own bounds, so they are set first to a
        // size-by-size square; a drawable with unset bounds would be drawn at zero size.
        Drawable left = getResources().getDrawable(resId);
        left.setBounds(0, 0, (int) dp2px(size), (int) dp2px(size));
        view.setCompoundDrawables(left, null, null, null);
    }
	
	
	private void bindTextWatcher(){
		bindTextWatcher(verify_phone, clean_verify_phone);
		bindTextWatcher(name, clean_name);
		bindTextWatcher(window_name, clean_window_name);
		bindTextWatcher(pwd, clean_pwd);
		bindTextWatcher(pwd1, clean_pwd1);
	}
	
	/**
	 * Registers this activity as the clear button's click listener, so onClick needs a case for
	 * that button's id. The watcher only reacts to later edits, so the button's visibility before
	 * the first edit comes from the layout.
	 */
	private void bindTextWatcher(final EditText editText,final ImageButton clean){
		clean.setOnClickListener(this);
		editText.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {	}
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) { }
			
			public void afterTextChanged(Editable s) {
				if(s.length() <= 0){
					clean.setVisibility(View.INVISIBLE);
				}else{
					clean.setVisibility(View.VISIBLE);
				}
			}
		});
	}
	

	/**
	 * Dispatches by view id; a click from a registered view with no matching case falls into
	 * default and does nothing.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.commit:
			register();
			break;
		case R.id.clean_name:
			name.setText("");
			break;
		case R.id.clean_window_name:
			window_name.setText("");
			break;
		case R.id.clean_pwd:
			pwd.setText("");
			break;
		case R.id.clean_pwd1:
			pwd1.setText("");
			break;
		case R.id.verify_clean_phone:
			verify_phone.setText("");
			break;
		case R.id.obtain_verifycode:
			obtainVerifycode();
			break;
		case R.id.verify_commit:
			verify();
			break;
		case R.id.top_bar_left:
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Only checks that the phone text is not empty; the outcome arrives later through the SMSSDK
	 * callback and handler, not as a return value.
	 */
	private void obtainVerifycode(){
		if(!TextUtils.isEmpty(verify_phone.getText().toString())){
			SMSSDK.getVerificationCode("86", verify_phone.getText().toString());
		}else{
			Toast.makeText(RegisterActivity.this, "电话不能为空", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Requires both phone and code, then asks the server through GeneralAction to validate them.
	 * Only errorCode 0 is handled: it dismisses the progress dialog and switches from the
	 * verification layout to the registration layout with the second-step title. On any other code
	 * this listener does nothing.
	 */
	private void verify(){
		if(action == null){
			action = new GeneralAction(RegisterActivity.this);
		}
		if(!isEmpty1()){
			String phoneStr = verify_phone.getText().toString();
			String verifyCode = verify_code.getText().toString();
			action.validateVerifyCode("default", phoneStr, verifyCode, new ResultListener<String>() {
				@Override
				public void onResult(int errorCode, String result, Object extra,
						ProgressDialog dialog) {
					if(errorCode== 0){
						if(dialog != null && dialog.isShowing()){
							dialog.dismiss();
						}
						Toast.makeText(RegisterActivity.this, "手机验证通过!", Toast.LENGTH_SHORT).show();
						verify_wrapper.setVisibility(View.GONE);
						step2.setVisibility(View.VISIBLE);
						topbarText.setText(R.string.register2);
					}
				}
			});
		}
	}
	
	
	//检查验证输入时是否为空，不为空返回false
	private boolean isEmpty1(){
		boolean isEmpty = true;
		String phoneStr = verify_phone.getText().toString();
		String verifycodeStr = verify_code.getText().toString();
		if(TextUtils.isEmpty(phoneStr)){
			makeNotice("手机号不能为空！");
		}else if(TextUtils.isEmpty(verifycodeStr)){
			makeNotice("验证码不能为空！");
		}else{
			isEmpty = false;
		}
		return isEmpty;
	}
	
	/**
	 * isEmpty and isVali are both evaluated before the check, so both can show a notice; for
	 * example, an empty name with passwords "a" and "b" shows the empty-name dialog and the
	 * mismatch dialog, and clears both password fields.
	 */
	private void register(){
		if(userAction == null){
			userAction = new UserAction(RegisterActivity.this);
		}
		boolean isEmpty = isEmpty();
		boolean isVali = isVali();
		if(!isEmpty && isVali){
			
			User user = new User();
			// The verified phone number becomes the account's user name.
			user.setUserName(verify_phone.getText().toString());
			user.setPassword(pwd.getText().toString());
			user.setName(name.getText().toString());
			// Both ids are -1 when no cached entry has a name equal to the field text.
			user.setSchoolId(getSchoolId());//学校id，需要从服务器获取
			user.setCanteenId(getCanteenId());
			user.setSchoolName(school.getText().toString());
			user.setCanteenName(canteen.getText().toString());
			user.setWindowName(window_name.getText().toString());
			String registrationId = JPushInterface.getRegistrationID(this);
			// An empty registration ID from JPush is replaced by "tempId" before it is sent.
			if(registrationId.equals("")){
				registrationId = "tempId";
			}
			user.setRegistrationId(registrationId);
			System.out.println("=============registrationId:"+registrationId);
			String password1 = pwd1.getText().toString();
			String verifyCode = verify_code.getText().toString();
			user.setClientId("1111111");
			user.setVersion("1111111");
			// The second password entry and the SMS code are sent along with the user; the reply
			// is handled by resultListener.
			userAction.register(user,password1,verifyCode,resultListener);
		}
	}
	
	//检查两次输入密码是否一致，一致返回true
	private boolean isVali(){
		// Two empty fields count as matching here; emptiness is caught separately by isEmpty.
		boolean isVali = true;
		String str = pwd.getText().toString();
		String str1 = pwd1.getText().toString();
		if(!str1.equals(str)){
			pwd.setText("");
			pwd1.setText("");
			makeNotice("两次密码输入不一致，重新输入！");
			isVali = false;
		}
		return isVali;
	}

	/**
	 * Checks fields in form order and reports only the first empty one; returns true while any
	 * field is empty and false once all are filled.
	 */
	private boolean isEmpty(){
		boolean isEmpty = true;
		String nameStr = name.getText().toString();
		String schoolStr = school.getText().toString();
		String canteenStr = canteen.getText().toString();
		String window_nameStr = window_name.getText().toString();
		String str = pwd.getText().toString();
		String str1 = pwd1.getText().toString();
		if(TextUtils.isEmpty(nameStr)){
			makeNotice("法人代表不能为空！");
		}else if(TextUtils.isEmpty(schoolStr)){
			makeNotice("请选择学校！");
		}else if(TextUtils.isEmpty(canteenStr)){
			makeNotice("请选择食堂！");
		}else if(TextUtils.isEmpty(window_nameStr)){
			makeNotice("窗口名不能为空！");
		}else if(TextUtils.isEmpty(str)||TextUtils.isEmpty(str1)){
			makeNotice("密码不能为空！");
		}else{
			isEmpty = false;
		}
		return isEmpty;
	}
	/**
	 * Each call creates and shows a new dialog; earlier ones are not tracked.
	 */
	private void makeNotice(String str){
		NoticeDialog noti = new NoticeDialog(RegisterActivity.this, R.style.DialogTheme);
		noti.setTitle(R.string.notice);
		noti.setMessage(str);
		noti.show();
	}
	
	/**
	 * Returns false only when no popup exists yet and schools is null, which tells the caller to
	 * fetch. The popup is built once: the highlighted index is the one whose name matches the
	 * field text at build time, else 0. The visible row count is capped at 5, so 8 schools give 5
	 * rows and 3 give 3, and the width copies the field's current width.
	 */
	boolean popuSchool(ArrayList<School> school_list) {
		if (popupSchool == null) {
			int select=0;
			if(schools==null) return false;
			ArrayList<String> str_list = new ArrayList<String>();
			for (int i = 0; i < schools.size(); i++) {
				str_list.add(schools.get(i).getSchoolName());
				// When names repeat, the last matching index wins.
				if(schools.get(i).getSchoolName().equals(school.getText().toString())){
					select = i;
				}
			}
			popupSchool = new PopupList(this, str_list);
			popupSchool.setBackgroundResource(R.drawable.popup_list_background);

			if (str_list.size() > 5) {
				popupSchool.setItemHeight(40, 5);
			} else {
				popupSchool.setItemHeight(40, str_list.size());
			}

			popupSchool.setWidth(false, school.getWidth());
			popupSchool.setScrollBarEnabled(false);
			
			popupSchool.setPosition(select);

			// 监听当点击面板上的menu item时要处理的事情
			popupSchool
					.setOnMenuItemClickListener(new PopupList.OnMenuItemClickListener() {
						public void onOptionsItemSelected(PopupList.MenuItem item) {
							school.setText(item.getTitle());
							// Another school has other canteens: the next touch fetches them.
							canteens = null;
							popupCanteen = null;
							canteen.setText("");
						}
					});
		}

		// 弹出菜单。注意，我们这里能得到触发此事件的视图view，利用此view可计算菜单弹出的位置
		popupSchool.show(school, Gravity.CENTER);
		return true;
	}
	
	
	/**
	 * Fetches the school list from the server. On errorCode 0 the result replaces the cache and,
	 * when popu is true, the popup opens at once. On any other code nothing is cached, so the next
	 * touch fetches again.
	 */
	private void getSchool(final boolean popu){
		if(action == null)
			action = new GeneralAction(RegisterActivity.this);
		action.getSchoolList(false,"default",1, 20,new ResultListener<ArrayList<School>>() {
			public void onResult(int errorCode, ArrayList<School> result,
					Object extra, ProgressDialog dialog) {
				if(errorCode == 0){
					System.out.println("result"+result);
					schools = result;
					if(popu)
					popuSchool(schools);
				}
			}
		});
	}
	
	/**
	 * Resolves the school field's text to an id by a linear search of the cache, taking the first
	 * entry with an equal name; returns -1 when the cache is null or no name matches.
	 */
	private int getSchoolId(){
		int schoolId = -1;
		if(schools!=null){
			String schoolName = school.getText().toString();
			for(School s:schools){
				if(s.getSchoolName().equals(schoolName)){
					schoolId = s.getSchoolId();
					break;
				}
			}
		}
		return schoolId;
	}
	
	/**
	 * Mirrors popuSchool for canteens; picking an entry only sets the field text, since no other
	 * state depends on the canteen.
	 */
	boolean popuCanteen(ArrayList<Canteen> canteen_list) {
		if (popupCanteen == null) {
			int select = 0;
			if(canteens==null) return false;
			ArrayList<String> str_list = new ArrayList<String>();
			for (int i = 0; i < canteens.size(); i++) {
				str_list.add(canteens.get(i).getCanteenName());
				if(canteens.get(i).getCanteenName().equals(canteen.getText().toString())){
					select = i;
				}
			}
			popupCanteen = new PopupList(this, str_list);
			popupCanteen.setBackgroundResource(R.drawable.popup_list_background);
			if (str_list.size() > 5) {
				popupCanteen.setItemHeight(40, 5);
			} else {
				popupCanteen.setItemHeight(40, str_list.size());
			}

			popupCanteen.setWidth(false, canteen.getWidth());
			popupCanteen.setScrollBarEnabled(false);
			popupCanteen.setPosition(select);

			// 监听当点击面板上的menu item时要处理的事情
			popupCanteen
					.setOnMenuItemClickListener(new PopupList.OnMenuItemClickListener() {
						public void onOptionsItemSelected(PopupList.MenuItem item) {
							canteen.setText(item.getTitle());
						}
					});
		}

		// 弹出菜单。注意，我们这里能得到触发此事件的视图view，利用此view可计算菜单弹出的位置
		popupCanteen.show(canteen, Gravity.CENTER);
		return true;
	}
	
	
	/**
	 * Calls getSchoolId at request time, so before a school has been picked from the cache the
	 * request carries -1.
	 */
	private void getCanteen(final boolean popu){
		if(action == null)
			action = new GeneralAction(RegisterActivity.this);
		action.getCanteenList(false,"default",getSchoolId(),1, 20,new ResultListener<ArrayList<Canteen>>() {
			public void onResult(int errorCode, ArrayList<Canteen> result,
					Object extra, ProgressDialog dialog) {
				if(errorCode == 0){
					System.out.println("result"+result);
					canteens = result;
					if(popu)
					popuCanteen(canteens);
				}
			}
		});
	}
	
	/**
	 * Same first-match-by-name lookup as getSchoolId, returning -1 when canteens is null or
	 * nothing matches.
	 */
	private int getCanteenId(){
		int canteenId = -1;
		if(canteens!=null){
			String canteenName = canteen.getText().toString();
			for(Canteen s:canteens){
				if(s.getCanteenName().equals(canteenName)){
					canteenId = s.getCanteenId();
					break;
				}
			}
		}
		return canteenId;
	}
	
	/**
	 * Starts LoginActivity on top of this one without finishing it.
	 */
	private void registerSuccess(){
		Toast.makeText(RegisterActivity.this, "注册成功，请等待平台审核!", Toast.LENGTH_SHORT).show();
		Intent toLogin = new Intent(RegisterActivity.this,LoginActivity.class);
		startActivity(toLogin);
	}
	
	/**
	 * On errorCode 0 the progress dialog is dismissed before moving on; on any other code only a
	 * toast is shown and the form keeps its input.
	 */
	private ResultListener<User> resultListener = new ResultListener<User>() {
		public void onResult(int errorCode, User result, Object extra,
				ProgressDialog dialog) {
			if(errorCode == 0){
				if(dialog != null && dialog.isShowing()){
					dialog.dismiss();
				}
				registerSuccess();
			}else
				Toast.makeText(RegisterActivity.this, "检查您的输入，注册不成功！", Toast.LENGTH_SHORT).show();
		}
	};
}
