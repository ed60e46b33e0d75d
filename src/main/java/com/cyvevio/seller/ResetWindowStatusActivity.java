/*
 * Lets the user pick one of two window states with radio buttons and save the choice. On start,
 * the button matching the user's stored status is checked: 4 selects the first, 5 the second, and
 * any other value leaves both clear. Commit refuses when nothing is checked; otherwise it maps the
 * checked id back to 4 or 5 and sends it through UserAction.updateInfo, together with the
 * unchanged token, name and window name. On error code 0 the new status is stored on the current
 * user and returned under "window_status" with result code 2.
 */
package com.cyvevio.seller;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvevio.seller.action.UserAction;
import com.cyvevio.seller.bean.User;
import com.cyvevio.seller.dialog.NoticeDialog;
import com.cyvevio.seller.dialog.ProgressDialog;
import com.cyvevio.seller.manager.ResultListener;

public class ResetWindowStatusActivity extends BaseActivity implements
		View.OnClickListener {

	private ImageButton topbarLeft;
	private Button topbarRight;
	private TextView topbarText;

	private RadioGroup windowStatus;
	private RadioButton radio1, radio2;

	private Button commit;

	UserAction userAction;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resetwindowstatus);
		init();
	}

	private void init() {
		topbarLeft = (ImageButton) findViewById(R.id.top_bar_left);
		topbarRight = (Button) findViewById(R.id.top_bar_right);
		topbarText = (TextView) findViewById(R.id.top_bar_text);

		topbarText.setText(R.string.resetwindowstatus);
		topbarRight.setVisibility(View.INVISIBLE);
		findViewById(R.id.top_bar_line).setVisibility(View.INVISIBLE);

		windowStatus = (RadioGroup) findViewById(R.id.reset_radio_group);
		radio1 = (RadioButton) findViewById(R.id.reset_radio1);
		radio2 = (RadioButton) findViewById(R.id.reset_radio2);
		// Both radio buttons get the same selector drawable, drawn at 20 dp square on their left.
		setDrawableLeft(radio1, 20, R.drawable.radio_button_selector);
		setDrawableLeft(radio2, 20, R.drawable.radio_button_selector);

		commit = (Button) findViewById(R.id.resetwindowstatus_commit);
		topbarLeft.setOnClickListener(this);
		// Radio clicks reach onClick but match no case there; the RadioGroup itself keeps track of
		// which button is checked.
		radio1.setOnClickListener(this);
		radio2.setOnClickListener(this);
		commit.setOnClickListener(this);

		setCheck();
	}

	/**
	 * RadioButton 设置 Drawable 的大小
	 */
	private final void setDrawableLeft(TextView view, final int size, int R_id) {
		Drawable drawableLeft = getResources().getDrawable(R_id);
		// Bounds must be set here because setCompoundDrawables draws at the bounds it is given.
		// For example, 20 dp at density 2.0 gives a 40 by 40 pixel square.
		drawableLeft.setBounds(0, 0, (int) dp2px(size), (int) dp2px(size));
		view.setCompoundDrawables(drawableLeft, null, null, null);
	}

	/**
	 * Converts dp to pixels with the screen's display metrics; the caller's int cast then
	 * truncates the float result.
	 */
	private final float dp2px(int dp) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	private void setCheck() {
		int type = QXApplication.getCurrentUser().getWindowStatus();
		if (type == 4) {
			radio1.setChecked(true);
		} else if (type == 5) {
			radio2.setChecked(true);
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.resetwindowstatus_commit:
			reset();
			break;
		case R.id.top_bar_left:
			finish();
			break;
		}
	}

	private void reset() {
		if (userAction == null) {
			userAction = new UserAction(this);
		}
		if (!isEmpty()) {
			User user = QXApplication.getCurrentUser();
			String token = user.getToken();
			String name = user.getName();
			String window_name = user.getWindowName();
			int window_status = getWindowStatus();
			userAction.updateInfo(token, name, window_name, window_status,
					resetListener);
		}
	}

	/**
	 * getCheckedRadioButtonId gives -1 when nothing in the group is checked, and that is the only
	 * case rejected.
	 */
	private boolean isEmpty() {
		boolean result = false;
		if (windowStatus.getCheckedRadioButtonId() == -1) {
			makeNotice("请选择窗口状态！");
			result = true;
		}
		return result;
	}

	private int getWindowStatus() {
		// Maps the checked button to a status: the first gives 4, the second gives 5, and anything
		// else, including no selection, gives -1.
		return windowStatus.getCheckedRadioButtonId() == R.id.reset_radio1 ? 4
				: windowStatus.getCheckedRadioButtonId() == R.id.reset_radio2 ? 5
						: -1;
	}

	/**
	 * 生成提示信息
	 */
	private void makeNotice(String message) {
		NoticeDialog dialog = new NoticeDialog(this, R.style.DialogTheme);
		dialog.setTitle(R.string.notice);
		dialog.setMessage(message);
		dialog.show();
	}

	private ResultListener<String> resetListener = new ResultListener<String>() {
		@Override
		public void onResult(int errorCode, String result, Object extra,
				ProgressDialog dialog) {
			if (errorCode == 0) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				resetSuccess();
			}
		}
	};

	private void resetSuccess() {
		Toast.makeText(ResetWindowStatusActivity.this, "成功修改窗口状态!",
				Toast.LENGTH_SHORT).show();
		// getWindowStatus is read again here, so it reflects the selection at the moment the reply
		// arrives.
		QXApplication.getCurrentUser().setWindowStatus(getWindowStatus());
		Intent intent = getIntent();
		intent.putExtra("window_status", getWindowStatus());
		setResult(2, intent);
		finish();
	}

}
