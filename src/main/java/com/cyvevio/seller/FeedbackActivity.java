/*
 * Shows a feedback form with a two-option type choice, a title and a body, and sends it for the
 * current user. init binds the views and makes this activity the click listener. The commit button
 * runs commit, which validates through isEmpty, maps the checked radio button to a number via
 * getFeedbackType, and passes the user token and both texts to UserAction.feedBack. The shared
 * listener field receives the outcome; flag 0 dismisses the progress dialog and resetSuccess shows
 * a toast and closes the screen.
 */
package com.cyvevio.seller;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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

public class FeedbackActivity extends BaseActivity implements View.OnClickListener {

	private ImageButton topbarLeft;
	private ImageButton topbarRight;
	private TextView topbarText;

	private EditText textTitle, textContent;
	private Button commit;
	
	private RadioGroup feedback_group;
	private RadioButton radio1, radio2;

	UserAction userAction;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		init();
	}

	private void init() {
		topbarLeft = (ImageButton) findViewById(R.id.top_bar_left);
		topbarRight = (ImageButton) findViewById(R.id.top_bar_right);
		topbarText = (TextView) findViewById(R.id.top_bar_text);
		// INVISIBLE, unlike GONE, keeps the space the hidden button occupies in the top bar.
		topbarRight.setVisibility(View.INVISIBLE);
		topbarText.setText(R.string.feedback);

		textTitle = (EditText) findViewById(R.id.title_feedback);
		textContent = (EditText) findViewById(R.id.content_feedback);
		commit = (Button) findViewById(R.id.commit_feedback);
		feedback_group = (RadioGroup) findViewById(R.id.feedback_radio_group);
		radio1 = (RadioButton) findViewById(R.id.feedback_radio1);
		radio2 = (RadioButton) findViewById(R.id.feedback_radio2);
		// setCompoundDrawables draws with the drawable's own bounds, so setDrawableLeft sets them
		// first; 16 dp becomes 32 px on a screen of density 2.0.
		setDrawableLeft(radio1, 16, R.drawable.radio_button_selector);
		setDrawableLeft(radio2, 16, R.drawable.radio_button_selector);
		
		topbarLeft.setOnClickListener(this);
		radio1.setOnClickListener(this);
		radio2.setOnClickListener(this);
		commit.setOnClickListener(this);
		// The group starts with the first option checked, so getFeedbackType returns 1 unless the
		// user picks the second option.
		radio1.setChecked(true);
	}

	/**
	 * Loads the drawable, gives it a square of size dp converted to pixels and sets it as the left
	 * compound drawable, clearing the top, right and bottom ones.
	 */
	private final void setDrawableLeft(TextView view, int size, int id) {
		Drawable drawable = getResources().getDrawable(id);
		drawable.setBounds(0, 0, (int) dp2px(size), (int) dp2px(size));
		view.setCompoundDrawables(drawable, null, null, null);
	}

	/**
	 * Converts density-independent pixels with the display metrics; 16 dp at density 1.5 gives
	 * 24.0, which callers truncate to int.
	 */
	private final float dp2px(int dp) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.top_bar_left:
				// RESULT_OK reaches a caller that used startActivityForResult; the successful
				// submit path finishes without setting a result.
				setResult(RESULT_OK);
				finish();
				break;
			case R.id.commit_feedback:
				commit();
				break;
			case R.id.feedback_radio1:
				break;
			case R.id.feedback_radio2:
				break;
		}
	}

	/**
	 * 提交反馈
	 */
	private void commit() {
		// Created on the first submit and reused for later ones.
		if (userAction == null)
			userAction = new UserAction(FeedbackActivity.this);
		// isEmpty shows a notice for the first missing field and returns true, in which case no
		// request is sent.
		if (isEmpty()) {

		} else {
			User user = QXApplication.getCurrentUser();
			String token = user.getToken();
			int feedbackType = getFeedbackType();
			String title = textTitle.getText().toString();
			String feedback = textContent.getText().toString();
			userAction.feedBack(token, feedbackType, title, feedback, listener);
		}
	}

	/**
	 * Checks run in order: type chosen, title, content. Only the first failure produces a notice,
	 * so a form missing both title and content reports only the title. TextUtils.isEmpty tests
	 * length, so whitespace-only text passes.
	 */
	private boolean isEmpty() {
		String title = textTitle.getText().toString();
		String content = textContent.getText().toString();
		if (feedback_group.getCheckedRadioButtonId() == -1) {
			makeNotice("请选择反馈类型！");
			return true;
		} else if (TextUtils.isEmpty(title)) {
			makeNotice("请填写标题");
			return true;
		} else if (TextUtils.isEmpty(content)) {
			makeNotice("请填写内容");
			return true;
		}
		return false;
	}

	/**
	 * -1 is reached only when no button is checked, a case commit rejects through isEmpty before
	 * calling this.
	 */
	private int getFeedbackType() {
		if (feedback_group.getCheckedRadioButtonId() == R.id.feedback_radio1)
			return 1;
		else if (feedback_group.getCheckedRadioButtonId() == R.id.feedback_radio2)
			return 2;
		else
			return -1;
	}

	/**
	 * A new NoticeDialog is built on every call, titled with the notice string and showing the
	 * given message.
	 */
	private void makeNotice(String message) {
		NoticeDialog dialog = new NoticeDialog(FeedbackActivity.this,
				R.style.DialogTheme);
		dialog.setTitle(R.string.notice);
		dialog.setMessage(message);
		dialog.show();
	}

	private void resetSuccess() {
		Toast.makeText(FeedbackActivity.this, "反馈提交成功！",
				Toast.LENGTH_SHORT).show();
		finish();
	}

	/**
	 * Only flag 0 is acted on; any other flag leaves the form open with its input kept.
	 */
	private ResultListener<String> listener = new ResultListener<String>() {
		@Override
		public void onResult(int flag, String result, Object error,
				ProgressDialog dialog) {
			if (flag == 0) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				resetSuccess();
			}
		}
	};
}
