/*
 * Collects a new dish (image, name, price, heat flag and description) and uploads it through
 * UserAction.createDish. The image moves through a chain of activity results. The popup menu
 * starts the camera (1213) or the gallery (1214), and both lead to startCropImage, which requests
 * a 3:2 crop (1215). A successful crop reaches showImage, which compresses the file. headFile is
 * shared by these steps and holds the file that complete uploads; it is set back to null when the
 * chain is cancelled or the copy throws. On success the server result is handed back to the caller
 * under "result".
 */
package com.cyvevio.seller;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvevio.seller.action.UserAction;
import com.cyvevio.seller.bean.Dish;
import com.cyvevio.seller.dialog.NoticeDialog;
import com.cyvevio.seller.dialog.ProgressDialog;
import com.cyvevio.seller.manager.ResultListener;
import com.cyvevio.seller.util.ImageUtil;
import com.cyvevio.seller.widget.PopupMenu;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_add_dish)
public class AddDish extends Activity {

	public static final boolean DEBUG = true;
	public static final String TAG = AddDish.class.getName();

	@ViewById(R.id.top_bar_left)
	protected ImageButton topbarLeft;
	@ViewById(R.id.top_bar_right)
	protected Button topbarRight;
	@ViewById(R.id.top_bar_text)
	protected TextView topbarText;

	@ViewById(R.id.isHeatYes)
	protected RadioButton isHeatYes;
	@ViewById(R.id.isHeatNo)
	protected RadioButton isHeatNo;

	@ViewById(R.id.dishImg)
	protected ImageView dishImg;
	
	@ViewById(R.id.dishName)
	protected EditText dishName;
	
	@ViewById(R.id.dishPrice)
	protected EditText dishPrice;
	
	@ViewById(R.id.dishDescribe)
	protected EditText dishDescribe;
	

	PopupMenu popupWind;
	File headFile;
	UserAction userAction;

	@AfterViews
	void afterViews() {
		topbarText.setText("添加菜品");
		topbarRight.setText("完成");

		isHeatYes = (RadioButton) findViewById(R.id.isHeatYes);
		isHeatNo = (RadioButton) findViewById(R.id.isHeatNo);

		setDrawableLeft(isHeatYes, 16, R.drawable.radio_button_selector);
		setDrawableLeft(isHeatNo, 16, R.drawable.radio_button_selector);
		
		// The image view is as wide as the screen and two thirds as tall, matching the 3:2 crop;
		// for example, 1080 px wide gives 720 px high.
		int width = getResources().getDisplayMetrics().widthPixels;
		LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(width, width*2/3);
		dishImg.setLayoutParams(lp);
	}

	/**
	 * 将dp转为px
	 * 
	 * @param dp
	 * @return
	 */
	private final float dp2px(int dp) {
		// Scales by the display density; for example, 16 dp at density 2.0 gives 32 px.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	/**
	 * 给TextView左侧设置图标
	 * 
	 * @param view
	 *            要设置的TextView
	 * @param size
	 *            图标的大小
	 * @param resId
	 *            图标
	 */
	private final void setDrawableLeft(TextView view, int size, int resId) {

		Drawable left = getResources().getDrawable(resId);
		// setCompoundDrawables draws the icon at these square bounds rather than at its intrinsic
		// size.
		left.setBounds(0, 0, (int) dp2px(size), (int) dp2px(size));
		view.setCompoundDrawables(left, null, null, null);
	}

	@Click(R.id.top_bar_left)
	void back() {
		finish();
	}

	@Click(R.id.addImage)
	void addImage() {
		selectImage();
	}

	@Override
	protected void onActivityResult(final int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// For the camera result, the photo was written straight to headFile through EXTRA_OUTPUT,
		// so the crop starts on it without a copy.
		if (requestCode == 1213) {
			if (resultCode == RESULT_OK) {
				startCropImage(null);
			} else {
				headFile = null;
			}
		} else if (requestCode == 1214 && data != null
				&& data.getData() != null) {
			// For the gallery result, the picked content is copied into the temp headFile before
			// cropping.
			Uri uri = data.getData();
			startCropImage(uri);
		} else if (resultCode == RESULT_OK) {
			showImage();
		} else {
			headFile = null;
		}
	}

	private void showImage() {
		// path is read before headFile is replaced. The view therefore shows the cropped file,
		// while headFile becomes the compressed copy named by the yyyyMMddHHmmss timestamp, and
		// that copy is what complete uploads.
		String path = headFile.getAbsolutePath();
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss",
				Locale.getDefault());
		String imageName = df.format(new Date());
		headFile = ImageUtil.compressImage(this, path, imageName);
		ImageUtil.displayImageFromPath(path, dishImg, false, 500, 500);
	}

	private void selectImage() {

		// The menu is built once and reused; position 0 opens the camera and position 1 opens the
		// gallery.
		if (popupWind == null) {
			popupWind = new PopupMenu(this);
			popupWind.setWidth(180);
			popupWind.setItemHeight(48, 2);
			popupWind.add("相机");
			popupWind.add("从相册选取");
			popupWind
					.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
						@Override
						public void onOptionsItemSelected(PopupMenu.MenuItem item) {
							if (item.getPosition() == 0) {
								openCamera();
							} else if (item.getPosition() == 1) {
								openPhoto();
							}
						}
					});
		}
		popupWind.show();
	}

	private void openCamera() {
		headFile = ImageUtil.getOutputMediaFile(this, "temp_headicon");
		Uri fileUri = ImageUtil.getOutputMediaFileUri(this, headFile);
		// A null uri means no output location could be made, so the media_unmounted notice is
		// shown and the camera is not started.
		if (fileUri == null) {
			NoticeDialog notice = new NoticeDialog(this,
					getString(R.string.media_unmounted), R.style.DialogTheme);
			notice.show();
		} else {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
			startActivityForResult(intent, 1213);
		}
	}

	private void openPhoto() {
		Intent intent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		// The temp file is created before the picker opens, so that startCropImage has a
		// destination for the copy.
		headFile = ImageUtil.getOutputMediaFile(this, "temp_headicon");
		Log.i(TAG, "头像的临时文件" + headFile);
		startActivityForResult(Intent.createChooser(intent, "选择头像"), 1214);
	}

	/**
	 * Start the cropping activity.
	 * 
	 * @param uri
	 *            The uri of the picked photo to copy into headFile, or null
	 *            to crop headFile as it is.
	 */
	private void startCropImage(Uri uri) {
		try {
			if (uri != null) {
				InputStream inputStream = getContentResolver()
						.openInputStream(uri);
				FileOutputStream fileOutputStream = new FileOutputStream(
						headFile);
				// Copies in 1024-byte chunks until read returns -1.
				byte[] buffer = new byte[1024];
				int length = 0;
				while ((length = inputStream.read(buffer)) != -1) {
					fileOutputStream.write(buffer, 0, length);
				}
				fileOutputStream.close();
				inputStream.close();
			}
			Intent intent = new Intent(this, CropImage.class);
			// The crop screen is given headFile's path and asked for a 3:2 aspect with scaling.
			intent.putExtra("image-path", headFile.getAbsolutePath());
			intent.putExtra("scale", true);
			intent.putExtra("aspectX", 3);
			intent.putExtra("aspectY", 2);
			startActivityForResult(intent, 1215);
		} catch (Exception e) {
			// On any failure the crop is not started and the half-copied headFile is dropped, so it
			// cannot be submitted as the dish image.
			Log.e("RegisterAndLogin", "Error while creating temp file", e);
			headFile = null;
			Toast.makeText(this, "图片读取失败", Toast.LENGTH_SHORT).show();
		}
	}

	@Click(R.id.top_bar_right)
	void complete() {
		if (userAction == null) {
			userAction = new UserAction(this);
		}
		
		// A null headFile is the only image check. It is cleared when capture or crop is
		// cancelled, or when copying the picked image fails.
		if(headFile==null){
			Toast.makeText(this, "请选择菜品图片", Toast.LENGTH_SHORT).show();
		}else{
		
		// The checks run in the order image, name, price, and the first one that fails shows its
		// toast and stops.
		String dname = dishName.getText().toString();
		String dprice = dishPrice.getText().toString();
		
		if(TextUtils.isEmpty(dname)){
			Toast.makeText(this, "请输入菜名", Toast.LENGTH_SHORT).show();
		}else if(TextUtils.isEmpty(dprice)){
			Toast.makeText(this, "请输入价格", Toast.LENGTH_SHORT).show();
		}else{
		Dish dish=new Dish();
		dish.setDishName(dname);
		// The price text must parse as a double, e.g. "12.5"; other text, such as a lone ".", is
		// refused.
		try {
			dish.setPrice(Double.valueOf(dprice));
		} catch (NumberFormatException e) {
			Toast.makeText(this, "请输入正确的价格", Toast.LENGTH_SHORT).show();
			return;
		}
		
		// If neither radio button is checked, setIsHeat is not called and the Dish keeps its
		// default.
		if(isHeatYes.isChecked()){
			dish.setIsHeat(1);
		}else if(isHeatNo.isChecked()){
			dish.setIsHeat(0);
		}
		dish.setDescription(dishDescribe.getText().toString());
		
		String token = QXApplication.getCurrentUser().getToken();
		userAction.createDish(token, dish, headFile, new ResultListener<String>() {
			@Override
			public void onResult(int errorCode, String result, Object extra,
					ProgressDialog dialog) {
				// On errorCode 0 the progress dialog is dismissed here and the raw result string
				// is returned to the caller; other codes leave the screen open.
				if (errorCode == 0) {
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
					Intent intent=new Intent();
					intent.putExtra("result", result);
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});
		}
		}
	}

}
