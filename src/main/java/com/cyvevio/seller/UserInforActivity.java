/*
 * Shows the current user's window profile and lets each field be edited. init binds the views and
 * routes every click to onClick, and setInfo fills them once from the current user. The edit rows
 * open separate activities whose results come back through onActivityResult and update only the
 * matching label. Changing the logo runs a chain that shares headFile: a popup picks camera or
 * gallery, the image lands in headFile, a square crop follows, and the result is compressed, shown
 * and uploaded.
 */
package com.cyvevio.seller;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.transformations.CircleTransformation;
import com.cyvevio.seller.action.UserAction;
import com.cyvevio.seller.bean.User;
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
import com.cyvevio.seller.request.Urls;

public class UserInforActivity extends BaseActivity implements View.OnClickListener {

	private ImageButton topbarLeft;
	private ImageButton topbarRight;
	private TextView topbarText;
	View myname;
	View mywindow_status;
	View mywindow_name;
	View mywindow_loggo;
	View myphone;
	View resetpwd;
	TextView name_TV;
	TextView window_status_TV;
	TextView school_TV;
	TextView canteen_TV;
	TextView window_name_TV;
	TextView phone_TV;
	ImageView window_loggo;

	PopupMenu popupWind;

	UserAction userAction;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myinfor);
		init();
		setInfo();
	}

	private void init() {
		topbarLeft = (ImageButton) findViewById(R.id.top_bar_left);
		topbarRight = (ImageButton) findViewById(R.id.top_bar_right);
		topbarText = (TextView) findViewById(R.id.top_bar_text);
		topbarText.setText(R.string.windowInfo);
		topbarRight.setVisibility(View.INVISIBLE);
		myname = findViewById(R.id.myname);
		mywindow_status = findViewById(R.id.mywindow_status);
		mywindow_name = findViewById(R.id.mywindow_name);
		mywindow_loggo = findViewById(R.id.mywindow_loggo);
		myphone = findViewById(R.id.myphone);
		resetpwd = findViewById(R.id.resetpwd);
		name_TV = (TextView) findViewById(R.id.name);
		window_status_TV = (TextView) findViewById(R.id.window_status);
		school_TV = (TextView) findViewById(R.id.school);
		canteen_TV = (TextView) findViewById(R.id.canteen);
		window_name_TV = (TextView) findViewById(R.id.window_name);
		phone_TV = (TextView) findViewById(R.id.phone);
		window_loggo = (ImageView) findViewById(R.id.window_loggo);
		topbarLeft.setOnClickListener(this);
		myname.setOnClickListener(this);
		mywindow_status.setOnClickListener(this);
		mywindow_name.setOnClickListener(this);
		mywindow_loggo.setOnClickListener(this);
		myphone.setOnClickListener(this);
		resetpwd.setOnClickListener(this);
	}

	private void setInfo() {
		if (QXApplication.getCurrentUser() != null) {
			User user = QXApplication.getCurrentUser();
			name_TV.setText(user.getName());
			window_status_TV.setText(getWindowStatus(user.getWindowStatus()));
			school_TV.setText(user.getSchoolName());
			canteen_TV.setText(user.getCanteenName());
			window_name_TV.setText(user.getWindowName());
			phone_TV.setText(user.getUserName());
			Glide.with(this)
					.load(Urls.IMG_URL
							+ user.getImgAddr())
					.transform(
							new CircleTransformation(this))
					.into(window_loggo);
		}
	}

	/**
	 * Maps status 4 and 5 to the two labels; any other value returns null, which leaves the label
	 * empty.
	 */
	private String getWindowStatus(int type) {
		if (type == 4) {
			return "正常营业";
		} else if (type == 5) {
			return "暂时歇业";
		}
		return null;
	}

	@Override
	public void finish() {
		// Setting the result here covers every path that calls finish, including the top-bar
		// arrow, so the caller always gets RESULT_OK.
		this.setResult(RESULT_OK);
		super.finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.myname: // 昵称设置
			Intent toUsername = new Intent(this, ResetNameActivity.class);
			// onActivityResult checks request codes 1, 2, 3 and 5 together with an equal result
			// code, so an editor must return its own request code as the result code for the label
			// to update.
			this.startActivityForResult(toUsername, 1);
			break;
		case R.id.mywindow_status:// 窗口状态设置
			Intent towindow_status = new Intent(this,
					ResetWindowStatusActivity.class);
			this.startActivityForResult(towindow_status, 2);
			break;
		case R.id.mywindow_name:// 窗口名称设置
			Intent towindow_name = new Intent(this,
					ResetWindowNameActivity.class);
			this.startActivityForResult(towindow_name, 3);
			break;
		case R.id.mywindow_loggo:// 窗口logo设置
			selectImage();
			break;
		case R.id.myphone:// 手机号设置
			Intent tophone = new Intent(this, ResetPhoneVerifyActivity.class);
			this.startActivityForResult(tophone, 5);
			break;
		case R.id.resetpwd:// 密码设置
			Intent topwd = new Intent(this, ResetPwdActivity.class);
			this.startActivity(topwd);
			break;

		case R.id.top_bar_left:// 返回
			this.finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Each edit branch reads its value from the returned extras; for example, the name editor
		// returning result code 1 with extra name sets the name label.
		if (requestCode == 1 && resultCode == 1) {
			Bundle bu = intent.getExtras();
			String name = bu.getString("name");
			name_TV.setText(name);
		} else if (requestCode == 2 && resultCode == 2) { // 窗口营业状态修改成功
			Bundle bu = intent.getExtras();
			window_status_TV
					.setText(getWindowStatus(bu.getInt("window_status")));
		} else if (requestCode == 3 && resultCode == 3) { // 窗口名称更改成功
			Bundle bu = intent.getExtras();
			window_name_TV.setText(bu.getString("window_name"));
		} else if (requestCode == 5 && resultCode == 5) { // 手机更改成功
			Bundle bu = intent.getExtras();
			phone_TV.setText(bu.getString("phone"));
		} else if (requestCode == 1213) { // 相机拍摄返回
			if (resultCode == RESULT_OK) {
				startCropImage(null);
			} else {
				headFile = null;
			}
		} else if (requestCode == 1214 && intent != null && intent.getData() != null) {
			Uri uri = intent.getData();
			startCropImage(uri);
		} else if (resultCode == RESULT_OK) {
			showImage();
			resetLogo();
		} else {
			// Any other unsuccessful result, such as a cancelled crop, clears headFile so that
			// resetLogo refuses to upload.
			headFile = null;
		}
	}

	/**
	 * Holds the image being worked on across the capture or pick, crop, compress and upload steps;
	 * null means there is no usable image.
	 */
	File headFile;

	private void showImage() {
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss",
				Locale.getDefault());
		String imageName = df.format(new Date());
		// The path is read before headFile is replaced by the compressed copy. The preview
		// therefore shows the cropped file, while the upload sends the compressed file named by
		// the current timestamp in yyyyMMddHHmmss form.
		String path = headFile.getAbsolutePath();
		headFile = ImageUtil.compressImage(this, path, imageName);
		ImageUtil.displayImageFromPath(path, window_loggo, true, 500, 500);
	}

	/**
	 * 选择图片
	 */
	private void selectImage() {
		if (popupWind == null) {
			popupWind = new PopupMenu(this);
			popupWind.setWidth(180);
			popupWind.setItemHeight(48, 2);
			popupWind.add("相机");
			popupWind.add("从相册选取");
			popupWind
					.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
						@Override
						public void onOptionsItemSelected(
								PopupMenu.MenuItem item) {
							// Position 0 is the camera entry and 1 is the gallery entry, matching
							// the order in which the items were added.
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

	/**
	 * 调用相机拍摄图片
	 */
	private void openCamera() {
		headFile = ImageUtil
				.getOutputMediaFile(this, "temp_headicon");
		Uri fileUri = ImageUtil.getOutputMediaFileUri(this, headFile);
		// When no URI can be made for headFile, a notice is shown and the camera is not launched.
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

	/**
	 * 打开相册图片
	 */
	private void openPhoto() {
		Intent intent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		// headFile is created before the chooser opens, so startCropImage has a destination to
		// copy the picked image into.
		headFile = ImageUtil
				.getOutputMediaFile(this, "temp_headicon");
		startActivityForResult(Intent.createChooser(intent, "选择图片"),
				1214);
	}

	private void startCropImage(Uri uri) {
		try {
			if (uri != null) {
				// 用户通过图库获取图片
				InputStream inputStream = getContentResolver()
						.openInputStream(uri);
				FileOutputStream fileOutputStream = new FileOutputStream(
						headFile);
				byte[] buffer = new byte[1024];
				int len = 0;
				while ((len = inputStream.read(buffer)) != -1) {
					fileOutputStream.write(buffer, 0, len);
				}
				fileOutputStream.close();
				inputStream.close();
			}
			// 跳转到图片裁剪页面
			Intent intent = new Intent(this, CropImage.class);
			// Both sources end with the image in headFile, so the cropper always works on that
			// path and is asked for a scaled 1:1 crop.
			intent.putExtra(CropImage.IMAGE_PATH,
					headFile.getAbsolutePath());
			intent.putExtra(CropImage.SCALE, true);

			intent.putExtra(CropImage.ASPECT_X, 1);
			intent.putExtra(CropImage.ASPECT_Y, 1);

			startActivityForResult(intent, 1215);

		} catch (Exception e) {
			// Any failure, from opening the URI to starting the cropper, clears headFile and tells
			// the user the image could not be read.
			Log.e(getClass().getName(), "Error while creating temp file", e);
			headFile = null;
			Toast.makeText(this, "图片读取失败", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 修改窗口logo
	 */
	private void resetLogo() {
		if (userAction == null) {
			userAction = new UserAction(this);
		}
		User user = QXApplication.getCurrentUser();
		String token = user.getToken();
		// A null headFile, left by a failed or cancelled step, shows a prompt to choose a logo
		// instead of uploading.
		if (headFile == null) {
			Toast.makeText(this, "请选择窗口Logo图片！", Toast.LENGTH_SHORT).show();
		} else {
			// The listener always dismisses the progress dialog and shows a success toast only on
			// errorCode 0; a failure shows nothing here.
			userAction.updateLogo(token, headFile, new ResultListener<String>() {
				@Override
				public void onResult(int errorCode, String result, Object extra,
						ProgressDialog dialog) {
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
					if (errorCode == 0) {
						Toast.makeText(UserInforActivity.this, "更换窗口Logo成功！",
								Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}

}
