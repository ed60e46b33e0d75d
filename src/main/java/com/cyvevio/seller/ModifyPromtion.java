/*
 * Edits one existing promotion that arrives in the intent under "promotion". Its type id selects
 * which input group is shown: 1 for a discount, 4 for a spend-and-gift offer, 3 for a free drink.
 * On commit the visible fields are turned into a single rules string and sent with
 * updatePromotion. When errorCode is 0 the activity returns RESULT_OK and closes; otherwise it
 * stays open and shows nothing.
 */
package com.cyvevio.seller;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvevio.seller.action.UserAction;
import com.cyvevio.seller.bean.Promotion;
import com.cyvevio.seller.dialog.ProgressDialog;
import com.cyvevio.seller.manager.ResultListener;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_modify_promtion)
public class ModifyPromtion extends Activity {
	@ViewById(R.id.top_bar_left)
	protected ImageButton topbarLeft;
	@ViewById(R.id.top_bar_right)
	protected ImageButton topbarRight;
	@ViewById(R.id.top_bar_text)
	protected TextView topbarText;
	@ViewById(R.id.promtype1)
	protected LinearLayout promtype1;
	@ViewById(R.id.promtype1Price)
	protected EditText promtype1Price;
	@ViewById(R.id.promtype1Send)
	protected EditText promtype1Send;
	@ViewById(R.id.promtype2)
	protected LinearLayout promtype2;
	@ViewById(R.id.promtype2Price)
	protected EditText promtype2Price;
	@ViewById(R.id.promtype2Send)
	protected EditText promtype2Send;
	@ViewById(R.id.promtype3)
	protected LinearLayout promtype3;
	@ViewById(R.id.promtype3Send)
	protected EditText promtype3Send;
	@ViewById(R.id.commit)
	protected Button commit;
	Promotion promotion;
	UserAction userAction;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read in onCreate, before the views are bound, so afterViews can rely on it.
		promotion = (Promotion) getIntent().getParcelableExtra("promotion");
		System.out.println("promotion.getProTypeId() == " + promotion.getProTypeId());
		System.out.println("promotion.getPromotionId == " + promotion.getPromotionId());
	}

	@AfterViews
	void afterViews() {
		// The right top-bar button is hidden because saving goes through the commit button.
		topbarRight.setVisibility(View.INVISIBLE);
		topbarText.setText("修改活动");
		if(promotion != null){
			// A type other than 1, 3 or 4 leaves all three groups as the layout sets them.
			switch(promotion.getProTypeId()){
			case 1:
				//满减
				promtype1.setVisibility(View.VISIBLE);
				promtype2.setVisibility(View.GONE);
				promtype3.setVisibility(View.GONE);
				break;
			case 3:
				//赠饮
				promtype1.setVisibility(View.GONE);
				promtype2.setVisibility(View.GONE);
				promtype3.setVisibility(View.VISIBLE);
				break;
			case 4:
				promtype1.setVisibility(View.GONE);
				promtype2.setVisibility(View.VISIBLE);
				promtype3.setVisibility(View.GONE);
				break;
			}
			
		}
		
	}
	
	@Click(R.id.top_bar_left)
	void back(){
		finish();
	}
	
	@Click(R.id.commit)
	void commit(){
		if(userAction == null){
			userAction = new UserAction(this);
		}
		String token = QXApplication.getCurrentUser().getToken();
		int promotionId = promotion.getPromotionId();
		int pro_type = promotion.getProTypeId();
		// Stays empty for any type other than 1, 3 or 4, and is sent that way.
		String rules = "";
		if(pro_type == 1){
			// A spend of 100 with 20 off builds "满100减20"; the fields are not checked, so empty
			// inputs give "满减".
			rules = "满"+promtype1Price.getText().toString()+"减"+promtype1Send.getText().toString();
		}else if(pro_type == 4){
			rules = "满"+promtype2Price.getText().toString()+"赠"+promtype2Send.getText().toString();
						
		}else if(pro_type == 3){
			rules = "赠饮"+promtype3Send.getText().toString();
		}
		userAction.updatePromotion(token, promotionId, pro_type, rules,new ResultListener<String>() {
			
			@Override
			public void onResult(int errorCode, String result, Object object,
					ProgressDialog progress) {
				if(errorCode==0)
				{
					setResult(RESULT_OK);
					finish();
				}
				
			}
		});

	}
	
}
