/*
 * Lets a seller edit an existing dish that arrives in the intent under "dish". The form is filled
 * from that dish, and the picture can be replaced by a camera shot or a gallery pick, which is
 * then cropped to 3:2 and compressed. headFile carries the picture through the camera, copy, crop,
 * compress and upload steps; it is set to null whenever a step fails. Saving first sends the text
 * fields with updateDish, and only after that succeeds does it upload headFile with updateDish1.
 * resultok records a success so that finish() can report it to the caller.
 */
package com.cyvevio.seller;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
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
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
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
import com.cyvevio.seller.request.Urls;

@EActivity(R.layout.activity_add_dish)
public class ModifyDish extends BaseActivity {
	public static final boolean DEBUG = true;
	public static final String TAG = ModifyDish.class.getName();

	@ViewById(R.id.top_bar_left)
	protected ImageButton topbarLeft;
	@ViewById(R.id.top_bar_right)
	protected Button topbarRight;
	@ViewById(R.id.top_bar_text)
	protected TextView topbarText;
	/**
	 * Created on the first picture request and reused afterwards.
	 */
	PopupMenu popupWind;
	/**
	 * Holds the working picture file, or null when no new picture is ready; a non-null value at
	 * save time triggers the picture upload.
	 */
	File headFile;

	@ViewById(R.id.dishImg)
	protected ImageView dishImg;
	@ViewById(R.id.dishName)
	protected EditText dishName;
	@ViewById(R.id.dishPrice)
	protected EditText dishPrice;
	@ViewById(R.id.dishDescribe)
	protected EditText dishDescribe;
	
	@ViewById(R.id.isHeat)
	protected RadioGroup isHeat;
	@ViewById(R.id.isHeatYes)
	protected RadioButton isHeatYes;
	@ViewById(R.id.isHeatNo)
	protected RadioButton isHeatNo;
	
	
	UserAction userAction;
	Dish dish;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@AfterViews
	void afterViews() {
		topbarText.setText("修改菜品");
		topbarRight.setText("保存");
		
		isHeatYes = (RadioButton)findViewById(R.id.isHeatYes);
		isHeatNo = (RadioButton)findViewById(R.id.isHeatNo);
		// Both radio buttons get the same selector drawn at 16 dp square on their left side.
		setDrawableLeft(isHeatYes,16,R.drawable.radio_button_selector);
		setDrawableLeft(isHeatNo,16,R.drawable.radio_button_selector);
		
		
		// The dish must be in the intent, because every line below dereferences it.
		dish=(Dish)getIntent().getParcelableExtra("dish");
		System.out.println("dish id--------------"+dish.getDishId());
		System.out.println("dish name--------------"+dish.getDishName());
		// The stored image address is relative, so it is prefixed with Urls.IMG_URL before Glide
		// loads it.
		Glide.with(this).load(Urls.IMG_URL+dish.getImgAddr()).into(dishImg);
		dishName.setText(dish.getDishName());
		dishPrice.setText(dish.getPrice()+"");
		// Only 1 selects the heated option; any other value checks the other button.
		if(dish.getIsHeat()==1)
		{   
		    isHeatYes.setChecked(true);
		}
		else
		{
		    isHeatNo.setChecked(true);

		}
		dishDescribe.setText(dish.getDescription());
		
		int width = getResources().getDisplayMetrics().widthPixels;
		// The height is two thirds of the screen width, matching the 3:2 crop, so a 1080 px wide
		// screen gives a 1080 by 720 px image area.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width,width * 2/3);
		dishImg.setLayoutParams(lp);

	}

	// dp 转 px
	private final float dp2px(int dp) {
	    // applyDimension multiplies by the display density, so 16 dp at density 2.0 gives 32 px.
	    return (TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP , dp , getResources().getDisplayMetrics()));
	}

	private final void setDrawableLeft(TextView tv,int Dpsize,int Drableresouceid){
	    Drawable drawable = getResources().getDrawable(Drableresouceid);
	    // Bounds must be set explicitly because setCompoundDrawables draws the drawable at its
	    // current bounds, not at its intrinsic size.
	    drawable.setBounds(0, 0, (int)dp2px(Dpsize), (int)dp2px(Dpsize));
	    tv.setCompoundDrawables(drawable, null, null, null);
	}
	
	@Click(R.id.top_bar_left)
	void back() {
		finish();
	}

	@Click(R.id.addImage)
	void addImage() {
		selectImage();
	}

	/**
	 * Starts at -2, a value that equals neither RESULT_OK (-1) nor RESULT_CANCELED (0), so
	 * finish() can tell whether any save succeeded.
	 */
	int resultok=-2;


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1213 is the camera, and the camera has already written into headFile, so no
		// URI is passed on to be copied.
		if (requestCode == 1213) {
			if (resultCode == RESULT_OK) {
				startCropImage(null);
			} else {
				headFile = null;
			}
		} else if (requestCode == 1214 && data != null && data.getData() != null) {
			Uri uri = data.getData();
			startCropImage(uri);
		} else if(resultCode==RESULT_OK){
			// 裁剪完成
			showImage();
		} else {
			headFile = null;
		}
	}

	private void showImage() {
		// 压缩裁剪后的图片并显示
		String path = headFile.getAbsolutePath();
		// The compressed copy is named from the current time to the second, in yyyyMMddHHmmss
		// form.
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyyMMddHHmmss", Locale.getDefault());
		String headImgName = dateFormat.format(new Date());
		// headFile is replaced by the compressed file, so a later save uploads the compressed copy
		// and not the raw crop.
		headFile = ImageUtil.compressImage(
				ModifyDish.this, path,
				headImgName);
		if (DEBUG) {
			System.out
					.println("headFile =============================== "
							+ headFile);
		}
		ImageUtil.displayImageFromPath(headFile.getAbsolutePath(), dishImg, false, 500, 500);
	}

	private void selectImage() {
		if (popupWind == null) {
			popupWind = new PopupMenu(ModifyDish.this);
			popupWind.setWidth(180);
			popupWind.setItemHeight(48 * 1, 2);
			popupWind.add("相机");
			popupWind.add("从相册选取");
			popupWind.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

						@Override
						public void onOptionsItemSelected(PopupMenu.MenuItem item) {
							// Item positions follow the order of the add calls: 0 opens the camera
							// and 1 opens the gallery.
							if(item.getPosition() == 0) {
								openCamera();
							} else if(item.getPosition() == 1) {
								openPhoto();
							}
						}
					});
		}
		popupWind.show();
	}

	@SuppressWarnings("deprecation")
	private void openCamera() {
		// The temporary file is chosen before the capture so the camera can write the full picture
		// straight into it.
		headFile = ImageUtil.getOutputMediaFile(
				ModifyDish.this, "temp_headicon");
		Uri fileUri = ImageUtil.getOutputMediaFileUri(
				ModifyDish.this, headFile);
		// When no URI can be made for the file, a notice is shown and the camera is not started.
		if (fileUri == null) {
			NoticeDialog not = new NoticeDialog(
					ModifyDish.this,
					getString(R.string.media_unmounted),
					R.style.DialogTheme);
			not.show();
		} else {
			Intent intent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
			startActivityForResult(intent, 1213);
		}
	}

	private void openPhoto() {
		final Intent intent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		// The target file is created now so that startCropImage has somewhere to copy the picked
		// image.
		headFile = ImageUtil.getOutputMediaFile(ModifyDish.this, "temp_headicon");
		if(DEBUG){
			Log.i(TAG,"头像的临时文件"+headFile);
		}
		startActivityForResult(Intent.createChooser(intent, "选择头像"),1214);
	}

	/**
	 * A null uri means headFile already holds the image; otherwise the content is copied into
	 * headFile in 1 KB chunks. On any exception the crop screen is not opened and the half-copied
	 * headFile is dropped, so the next save does not upload it.
	 */
	private void startCropImage(Uri uri) {
		try {
			if (uri != null) {
				InputStream inputStream = getContentResolver().openInputStream(uri);
				FileOutputStream fileOutputStream = new FileOutputStream(headFile);
							byte[] buffer = new byte[1024];
							int len;
							while ((len = inputStream.read(buffer)) != -1) {
								fileOutputStream.write(buffer,0,len);
							}
							fileOutputStream.close();
							inputStream.close();
			}
			
			Intent intent = new Intent(ModifyDish.this, CropImage.class);
			intent.putExtra(CropImage.IMAGE_PATH,headFile.getAbsolutePath());
			intent.putExtra(CropImage.SCALE, true);
			// Together with ASPECT_Y, this asks the crop screen for a 3 by 2 frame, the same ratio
			// as the image view.
			intent.putExtra(CropImage.ASPECT_X, 3);
			intent.putExtra(CropImage.ASPECT_Y, 2);

			// The crop result comes back through onActivityResult under code 1215 and leads to
			// showImage.
			startActivityForResult(intent, 1215);
		} catch (Exception e) {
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
		final String dname = dishName.getText().toString();
		final String dprice = dishPrice.getText().toString();
		// Name is checked before price, so only one warning is shown at a time.
		if (TextUtils.isEmpty(dname)) {
			Toast.makeText(this, "请输入菜名", Toast.LENGTH_SHORT).show();
		}else if (TextUtils.isEmpty(dprice)) {
			Toast.makeText(this, "请输入价格", Toast.LENGTH_SHORT).show();
		}else {
			// The update sends a fresh Dish that holds only the original id and the edited fields.
			final Dish dish_edit=new Dish(dish.getDishId());
			dish_edit.setDishName(dname);
			
			// Text that is not a number, such as a lone ".", is refused.
			try {
				dish_edit.setPrice(Double.valueOf(dprice));
			} catch (NumberFormatException e) {
				Toast.makeText(this, "请输入正确的价格", Toast.LENGTH_SHORT).show();
				return;
			}
			if(isHeatYes.isChecked())
			{
				dish_edit.setIsHeat(1);
			}
			else
			{
				dish_edit.setIsHeat(0);
			}
			dish_edit.setDescription(dishDescribe.getText().toString());
			String token = QXApplication.getCurrentUser().getToken();
			// Copied into a final local so the nested upload callback can use it.
			final int dishId=dish_edit.getDishId();
			userAction.updateDish(token, dish_edit, new ResultListener<String>(){

				@Override
				public void onResult(int errorCode, String result, Object object,
						ProgressDialog progress) {
					if (progress != null && progress.isShowing()) {
						progress.dismiss();
					}
					if (errorCode == 0) {
						// Set as soon as the text update succeeds, so the caller is told of a
						// change even if the picture upload later fails.
						resultok=RESULT_OK; 
						//modify success, then upload the headFile

						if(headFile!=null)
						{
							String token = QXApplication.getCurrentUser().getToken();
							// Runs only after the text update succeeds; a failed text update never
							// uploads the picture.
							userAction.updateDish1(token, dishId, headFile, new ResultListener<String>(){

								@Override
								public void onResult(int errorCode, String result, Object object,
										ProgressDialog progress) {
									if (progress != null && progress.isShowing()) {
										progress.dismiss();
									}
									if (errorCode == 0) {
										resultok=RESULT_OK; 
										Toast.makeText(ModifyDish.this, "修改图片成功！", Toast.LENGTH_SHORT).show();
									}else 
										Toast.makeText(ModifyDish.this, "修改图片失败！", Toast.LENGTH_SHORT).show();
								}
								
							});
						}
						// This toast is shown as soon as the upload has been started, before its
						// own result arrives.
						Toast.makeText(ModifyDish.this, "修改成功！", Toast.LENGTH_SHORT).show();
					}else 
						Toast.makeText(ModifyDish.this, "修改失败！", Toast.LENGTH_SHORT).show();
				}
				
			});
		}
	}

	@Override
	public void finish() {
		// The result is set only when a save succeeded; otherwise the caller sees the default
		// result.
		if(resultok!= -2) setResult(resultok);
		super.finish();
	}
	
	
	
}
