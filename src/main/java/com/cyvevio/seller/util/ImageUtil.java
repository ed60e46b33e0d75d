package com.cyvevio.seller.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Image files for the photo pickers: where they go, compressing them and showing them.
 */
public class ImageUtil {

	/** Longest side of a compressed image, in pixels. */
	private static final int MAX_SIDE = 800;

	/**
	 * A jpg named name in the app's external pictures folder, or null when external storage is not
	 * mounted.
	 */
	public static File getOutputMediaFile(Context context, String name) {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return null;
		}
		File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		if (dir == null) {
			return null;
		}
		return new File(dir, name + ".jpg");
	}

	public static Uri getOutputMediaFileUri(Context context, File file) {
		return file == null ? null : Uri.fromFile(file);
	}

	/**
	 * Writes the image at path, scaled down to at most MAX_SIDE, as name.jpg beside it. Returns
	 * the original file when the image cannot be read or written.
	 */
	public static File compressImage(Context context, String path, String name) {
		File source = new File(path);
		Bitmap bitmap = decode(path, MAX_SIDE, MAX_SIDE);
		if (bitmap == null) {
			return source;
		}
		float scale = Math.min(1f, (float) MAX_SIDE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
		if (scale < 1f) {
			bitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * scale),
					(int) (bitmap.getHeight() * scale), true);
		}
		File out = new File(source.getParentFile(), name + ".jpg");
		try {
			FileOutputStream fos = new FileOutputStream(out);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
			fos.close();
			return out;
		} catch (IOException e) {
			e.printStackTrace();
			return source;
		}
	}

	/**
	 * Shows the image at path, decoded at about width x height, cut to a circle when round.
	 */
	public static void displayImageFromPath(String path, ImageView view, boolean round, int width, int height) {
		Bitmap bitmap = decode(path, width, height);
		if (bitmap == null) {
			return;
		}
		view.setImageBitmap(round ? toRound(bitmap) : bitmap);
	}

	private static Bitmap decode(String path, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	private static Bitmap toRound(Bitmap bitmap) {
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(new BitmapShader(Bitmap.createBitmap(bitmap, (bitmap.getWidth() - size) / 2,
				(bitmap.getHeight() - size) / 2, size, size), Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		new Canvas(result).drawCircle(size / 2f, size / 2f, size / 2f, paint);
		return result;
	}
}
