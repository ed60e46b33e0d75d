/*
 * Shows a form for creating a promotion of one of three kinds, each chosen by a radio button and
 * filled in through its own input fields. Picking a kind empties every field and leaves only that
 * kind's fields editable. On commit, the selected button becomes a type code, and the enabled
 * fields are joined into a rules string. Both are sent through UserAction.createPromotion with the
 * current user's token. A reply with error code 0 returns RESULT_OK to the caller and closes the
 * screen. The views are bound by AndroidAnnotations before afterViews runs.
 */
package com.cyvevio.seller;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cyvevio.seller.action.UserAction;
import com.cyvevio.seller.dialog.ProgressDialog;
import com.cyvevio.seller.manager.ResultListener;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.CheckedChange;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 添加活动
 */

@EActivity(R.layout.activity_add_promtion)
public class AddPromtion extends Activity {
    @ViewById(R.id.top_bar_text)
    protected TextView topbarText;
    @ViewById(R.id.top_bar_right)
    protected ImageButton topbarRight;

    @ViewById(R.id.top_bar_left)
    protected ImageButton topbarLeft;

    @ViewById(R.id.typeGroup)
    protected RadioGroup typeGroup;
    @ViewById(R.id.type1)
    protected RadioButton type1;
    @ViewById(R.id.type2)
    protected RadioButton type2;
    @ViewById(R.id.type3)
    protected RadioButton type3;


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

    /**
     * Runs once the annotated views are bound, so every view field is non-null here. Checking
     * type1 at the end gives the group a selection from the start. A RadioGroup cannot be
     * unchecked by tapping, so commit always finds one of the three ids.
     */
    @AfterViews
    void afterViews(){
        topbarRight.setVisibility(View.INVISIBLE);
        topbarText.setText("添加活动");

        // All three buttons get the same 24dp icon; setDrawableLeft sizes it explicitly.
        setDrawableLeft(type1, 24, R.drawable.radio_button_selector);
        setDrawableLeft(type2, 24, R.drawable.radio_button_selector);
        setDrawableLeft(type3, 24, R.drawable.radio_button_selector);
        type1.setChecked(true);
    }


    @CheckedChange(R.id.type1)
    public void type1(){
        // The change callback fires for the button losing its check as well as the one gaining it,
        // and this guard lets only the newly checked one act. Every field is emptied, so text
        // typed under another kind is lost on switching. Only type1's price and send fields stay
        // editable.
        if(type1.isChecked()){
            promtype1Price.setEnabled(true);
            promtype1Price.setText("");
            promtype1Send.setEnabled(true);
            promtype1Send.setText("");

            promtype2Price.setEnabled(false);
            promtype2Price.setText("");
            promtype2Send.setEnabled(false);
            promtype2Send.setText("");

            promtype3Send.setEnabled(false);
            promtype3Send.setText("");
        }
    }
    @CheckedChange(R.id.type2)
    public void type2(){
        // Same pattern as type1; only the second kind's price and send fields stay enabled.
        if(type2.isChecked()){
            promtype1Price.setEnabled(false);
            promtype1Price.setText("");
            promtype1Send.setEnabled(false);
            promtype1Send.setText("");

            promtype2Price.setEnabled(true);
            promtype2Price.setText("");
            promtype2Send.setEnabled(true);
            promtype2Send.setText("");

            promtype3Send.setEnabled(false);
            promtype3Send.setText("");
        }
    }
    @CheckedChange(R.id.type3)
    public void type3(){
        // The third kind has a single field, so only promtype3Send is enabled.
        if(type3.isChecked()){
            promtype1Price.setEnabled(false);
            promtype1Price.setText("");
            promtype1Send.setEnabled(false);
            promtype1Send.setText("");

            promtype2Price.setEnabled(false);
            promtype2Price.setText("");
            promtype2Send.setEnabled(false);
            promtype2Send.setText("");

            promtype3Send.setEnabled(true);
            promtype3Send.setText("");
        }
    }


    UserAction userAction;
    @Click(R.id.top_bar_left)
    void back(){
        finish();
    }

    @Click(R.id.commit)
    void commit(){
        // Created on the first submit and reused for later ones.
        if(userAction == null){
            userAction = new UserAction(this);
        }
        String token = QXApplication.getCurrentUser().getToken();
        int pro_type = -1;
        String rules = "";
        // The codes sent are 1, 4 and 3 for the first, second and third buttons, so a code is not
        // the button's position. rules joins fixed prefix text with the field contents as typed,
        // with no check of them. For example, 100 in promtype1Price and 20 in promtype1Send give
        // 满100减20.
        if(typeGroup.getCheckedRadioButtonId() == R.id.type1){
            pro_type = 1;
            rules = "满"+promtype1Price.getText().toString()+"减"+promtype1Send.getText().toString();
        }else if(typeGroup.getCheckedRadioButtonId() == R.id.type2){
            pro_type = 4;
            rules = "满"+promtype2Price.getText().toString()+"赠"+promtype2Send.getText().toString();
        }else if(typeGroup.getCheckedRadioButtonId() == R.id.type3){
            pro_type = 3;
            rules = "赠饮"+promtype3Send.getText().toString();
        }

        userAction.createPromotion(token, pro_type, rules, new ResultListener<String>() {
            @Override
            public void onResult(int errorCode, String result, Object extra, ProgressDialog dialog) {
                // Only error code 0 reports RESULT_OK and closes the screen; any other code leaves
                // the form open with its input still in place.
                if(errorCode == 0){
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });
    }



    /**
     *
     * 设置RadioButton的前方图标
     *
     * @param textView
     *            显示文字的view
     * @param size
     *            图片尺寸大小
     * @param pic
     *            资源id
     */

    private final void setDrawableLeft(TextView textView, int size, int pic) {
        // setCompoundDrawables uses the drawable's own bounds rather than its intrinsic size, so
        // the bounds are set here to a size-by-size square in pixels.
        Drawable drawable = getResources().getDrawable(pic);

        drawable.setBounds(0, 0, (int)dp2px(size), (int)dp2px(size));

        textView.setCompoundDrawables(drawable, null, null, null);

    }

    /**
     *
     * dp转换成px
     *
     * @param dpValue
     *            dp值
     * @return px值
     */

    private final float dp2px(int dpValue) {

        // Multiplies by the screen density: 24dp on a 2.0-density screen gives 48.0px, which the
        // caller truncates to int.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, getResources()
                .getDisplayMetrics());

    }


}
