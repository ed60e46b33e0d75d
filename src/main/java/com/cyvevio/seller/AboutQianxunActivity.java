/*
 * Shows a static about screen whose top bar carries the about title and a back button that closes
 * the activity, with the right bar button hidden and no other clicks handled.
 */
package com.cyvevio.seller;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

public class AboutQianxunActivity extends BaseActivity implements
		View.OnClickListener {

	private ImageButton topbarLeft, topbarRight;
	private TextView topbarText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aboutqianxun);
		init();
	}

	private void init() {
		topbarLeft = (ImageButton) findViewById(R.id.top_bar_left);
		topbarRight = (ImageButton) findViewById(R.id.top_bar_right);
		topbarText = (TextView) findViewById(R.id.top_bar_text);
		// INVISIBLE hides the right button but keeps its space in the bar's layout.
		topbarRight.setVisibility(View.INVISIBLE);

		topbarText.setText(R.string.aboutqianxun);
		topbarLeft.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_bar_left:
			finish();
			break;

		default:
			break;
		}
	}

}
