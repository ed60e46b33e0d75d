/*
 * Draws a horizontal order-progress row of up to four status icons joined by arrows, each with a
 * caption centered below it. setStatus maps an order status code to a step count, captions, icons
 * and per-step colors, builds one tint filter per step and requests a redraw. Until it runs,
 * totalStep is 0 and onDraw draws nothing. onDraw derives the icon spacing from the view width,
 * centers the row and draws step by step, stopping after totalStep steps. The text paint and the
 * line paint are shared and recolored for each caption and arrow.
 */
package com.cyvevio.seller.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.cyvevio.seller.R;

public class OrderStatusView extends View {
	TextPaint mTextPaint;
	Paint linePaint;
	Drawable status1;
	Drawable status2;
	Drawable status3;
	Drawable status4;
	int color1 = 0xFF0099FF;
	int color2 = 0xFF0099FF;
	int color3 = 0xFF0099FF;
	int color4 = 0xFF0099FF;
	PorterDuffColorFilter colorFilter1;
	PorterDuffColorFilter colorFilter2;
	PorterDuffColorFilter colorFilter3;
	PorterDuffColorFilter colorFilter4;

	int textSize = 14;
	int imageWidth;
	int imageHeight;
	String text1;
	String text2;
	String text3;
	String text4;
	Layout layout;

	
	Paint.FontMetrics fm;
	int mTextHeight;// 字体高度
	int width = 0;
	int height = 0;
	/**
	 * Horizontal gap in pixels from one icon's right edge to the next icon's left edge, recomputed
	 * in onDraw.
	 */
	int d = 0;
	int tranY = 0;
	int tranX = 0;

	/**
	 * setStatus sets this to 2 or 3; at 0, onDraw returns at once.
	 */
	int totalStep = 0;

	public OrderStatusView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public OrderStatusView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public OrderStatusView(Context context) {
		super(context);
		init();
	}

	/**
	 * Installs default icon size, icons and captions but leaves totalStep at 0, so nothing appears
	 * until setStatus is called.
	 */
	private void init() {
		linePaint = new Paint();
		linePaint.setStrokeWidth(dp2px(1));
		linePaint.setColor(0xFF0099FF);
		linePaint.setAntiAlias(true);

		mTextPaint = new TextPaint();
		mTextPaint.setAntiAlias(true);
		mTextPaint.setTextSize(sp2px(textSize));
		mTextPaint.setColor(0xFF0099FF);

		setImageSize(30, 30);
		setImages(R.drawable.not_payed, R.drawable.accept, R.drawable.deliver, R.drawable.complete);
		setTexts("订单提交", "窗口接单", "配送中", "确认收货");
	}

	//设置状态图标
	public void setImages(int resId1, int resId2, int reId3, int resId4) {
		status1 = getResources().getDrawable(resId1);
		status2 = getResources().getDrawable(resId2);
		status3 = getResources().getDrawable(reId3);
		status4 = getResources().getDrawable(resId4);
	}

	//设置文字
	public void setTexts(String text1, String text2, String text3, String text4) {
		this.text1 = text1;
		this.text2 = text2;
		this.text3 = text3;
		this.text4 = text4;
	}

	//设置图标尺寸
	public void setImageSize(int width, int height) {
		this.imageWidth = dp2px(width);
		this.imageHeight = dp2px(height);
	}

	//设置订单状态
	public void setStatus(int status) {
		switch (status) {
		case 11: // 未付款
			totalStep = 2;
			setTexts("订单提交", "未付款", "", "");
			status1 = getResources().getDrawable(R.drawable.order_commit);
			status2 = getResources().getDrawable(R.drawable.not_payed);
			color1 = 0xFF0099FF;
			color2 = 0xFFB7B7B7;
			color3 = 0xFFB7B7B7;
			color4 = 0xFFB7B7B7;
			break;
		case 21: // 已付款
			totalStep = 2;
			setTexts("订单提交", "已付款", "", "");
			status1 = getResources().getDrawable(R.drawable.order_commit);
			status2 = getResources().getDrawable(R.drawable.payed);
			color1 = 0xFF0099FF;
			color2 = 0xFF0099FF;
			color3 = 0xFFB7B7B7;
			color4 = 0xFFB7B7B7;
			break;
		case 31: // 已受理
			totalStep = 3;
			setTexts("订单提交", "已付款", "已受理", "");
			status1 = getResources().getDrawable(R.drawable.order_commit);
			status2 = getResources().getDrawable(R.drawable.payed);
			status3 = getResources().getDrawable(R.drawable.accept);
			color1 = 0xFF0099FF;
			color2 = 0xFF0099FF;
			color3 = 0xFF0099FF;
			color4 = 0xFFB7B7B7;
			break;
		case 32: // 已拒绝
			totalStep = 3;
			setTexts("订单提交", "已付款", "已拒绝", "");
			status1 = getResources().getDrawable(R.drawable.order_commit);
			status2 = getResources().getDrawable(R.drawable.payed);
			status3 = getResources().getDrawable(R.drawable.not_accept);
			color1 = 0xFF0099FF;
			color2 = 0xFF0099FF;
			color3 = 0xFFB7B7B7;
			color4 = 0xFFB7B7B7;
			break;
		case 33: // 已取消
			totalStep = 2;
			setTexts("订单提交", "已取消", "", "");
			status1 = getResources().getDrawable(R.drawable.order_commit);
			status2 = getResources().getDrawable(R.drawable.order_canceled);
			color1 = 0xFF0099FF;
			color2 = 0xFF0099FF;
			color3 = 0xFFB7B7B7;
			color4 = 0xFFB7B7B7;
			break;
		case 41: // 配送中
			totalStep = 3;
			setTexts("订单提交", "已受理", "配送中", "");
			status1 = getResources().getDrawable(R.drawable.order_commit);
			status2 = getResources().getDrawable(R.drawable.accept);
			status3 = getResources().getDrawable(R.drawable.deliver);
			color1 = 0xFF0099FF;
			color2 = 0xFF0099FF;
			color3 = 0xFF0099FF;
			color4 = 0xFFB7B7B7;
			break;
		case 50: // 已完成, 待评价
			totalStep = 3;
			setTexts("订单提交", "已完成", "待评价", "");
			status1 = getResources().getDrawable(R.drawable.order_commit);
			status2 = getResources().getDrawable(R.drawable.complete);
			status3 = getResources().getDrawable(R.drawable.wait_comment);
			color1 = 0xFF0099FF;
			color2 = 0xFF0099FF;
			color3 = 0xFFB7B7B7;
			color4 = 0xFFB7B7B7;
			break;
		case 60: // 已评价
			totalStep = 3;
			setTexts("订单提交", "已完成", "已评价", "");
			status1 = getResources().getDrawable(R.drawable.order_commit);
			status2 = getResources().getDrawable(R.drawable.complete);
			status3 = getResources().getDrawable(R.drawable.has_comment);
			color1 = 0xFF0099FF;
			color2 = 0xFF0099FF;
			color3 = 0xFF0099FF;
			color4 = 0xFF0099FF;
			break;
		case 420: // 已退款
			totalStep = 2;
			setTexts("订单提交", "已退款", "", "");
			status1 = getResources().getDrawable(R.drawable.order_commit);
			status2 = getResources().getDrawable(R.drawable.order_back);
			color1 = 0xFF0099FF;
			color2 = 0xFF0099FF;
			color3 = 0xFFB7B7B7;
			color4 = 0xFFB7B7B7;
			break;
		}

		// SRC_ATOP paints the color over the icon's opaque pixels only, so each icon keeps its
		// shape and takes its step's color.
		colorFilter1 = new PorterDuffColorFilter(color1, PorterDuff.Mode.SRC_ATOP);
		colorFilter2 = new PorterDuffColorFilter(color2, PorterDuff.Mode.SRC_ATOP);
		colorFilter3 = new PorterDuffColorFilter(color3, PorterDuff.Mode.SRC_ATOP);
		colorFilter4 = new PorterDuffColorFilter(color4, PorterDuff.Mode.SRC_ATOP);
		invalidate();

	}

	private final int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}

	private final int sp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, dp, getResources().getDisplayMetrics());
	}

	/**
	 * Recolors the shared text paint, which the layout draws with, so each layout is drawn before
	 * the next call changes the color. The width is (length + 1) × text size in px with centered
	 * text, so a caption's center is the layout's center.
	 */
	private Layout makeLayout(String text, int color) {
		if (text == null) {
			text = "";
		}
		mTextPaint.setColor(color);
		Layout numberLayout = new StaticLayout(text, mTextPaint, sp2px(textSize) * (text.length() + 1),
				Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0F, true);
		return numberLayout;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (totalStep == 0) {
			return;
		}

		// The width is read again whenever the view's width has changed, and d is computed from it.
		if (width != getWidth()) {
			width = getWidth();
		}

		// Leaves a 50 dp margin on each side and spreads the rest, minus the icons, over the
		// totalStep - 1 gaps. At density 3 with width 1080, 90 px icons and 3 steps: (1080 - 300 -
		// 270) / 2 = 255.
		if (totalStep == 1) {
			d = 0;
		} else {
			d = (width - dp2px(50) * 2 - totalStep * imageWidth) / (totalStep - 1);
		}

		fm = mTextPaint.getFontMetrics();
		mTextHeight = (int) Math.ceil(fm.descent - fm.ascent);
		// Centers a block one icon tall plus two and a half text lines vertically.
		tranY = (getHeight() - imageHeight - (int) (2.5 * mTextHeight)) / 2;
		// 全体居中
		tranX = (getWidth() - ((totalStep - 1) * d + imageWidth * totalStep)) / 2;
		
		if (status1 != null) {
			status1.setBounds(0, 0, imageWidth, imageHeight);

			status1.setColorFilter(colorFilter1);

			canvas.save();
			canvas.translate(tranX, tranY);
			status1.draw(canvas);
			canvas.restore();
			if (totalStep > 1) {

				// The arrow runs from icon 1's right edge to 50 dp + imageWidth + d, which is icon
				// 2's left edge when tranX equals the margin: 150 + 90 + 255 = 495. It takes the
				// color of the step it leaves.
				drawAL(canvas, tranX + imageWidth, imageHeight / 2 + tranY, dp2px(50) + imageWidth + d, imageHeight / 2
						+ tranY, dp2px(6), dp2px(4), linePaint, color1);
			}

		}
		if (text1 != null) {
			layout = makeLayout(text1, color1);
			canvas.save();
			// Centers the caption under the icon's center and starts it half a line below the
			// icon.
			canvas.translate(tranX + imageWidth / 2 - layout.getWidth() / 2, imageHeight + layout.getHeight() / 2
					+ tranY);
			layout.draw(canvas);
			canvas.restore();
		}

		// These early returns stop after the last step, so icons and captions past totalStep are
		// never drawn.
		if (totalStep == 1) {
			return;
		}

		if (status2 != null) {
			status2.setBounds(0, 0, imageWidth, imageHeight);
			status2.setColorFilter(colorFilter2);

			canvas.save();
			canvas.translate(tranX + imageWidth + d, tranY);
			status2.draw(canvas);
			canvas.restore();

			if (totalStep > 2) {

				drawAL(canvas, tranX + imageWidth * 2 + d, imageHeight / 2 + tranY, dp2px(50) + imageWidth * 2 + d
						* 2, imageHeight / 2 + tranY, dp2px(6), dp2px(4), linePaint, color2);

			}
		}
		if (text2 != null) {
			layout = makeLayout(text2, color2);
			canvas.save();
			// tranX + imageWidth * 2 + d - imageWidth / 2 is the center of icon 2; later captions
			// use the same pattern.
			canvas.translate(
					tranX + imageWidth * 2 + d - imageWidth / 2 - layout.getWidth() / 2,
					imageHeight + layout.getHeight() / 2 + tranY);
			layout.draw(canvas);
			canvas.restore();
		}

		if (totalStep == 2) {
			return;
		}
		if (status3 != null) {
			status3.setBounds(0, 0, imageWidth, imageHeight);
			status3.setColorFilter(colorFilter3);

			canvas.save();
			canvas.translate(tranX + imageWidth * 2 + d * 2, tranY);
			status3.draw(canvas);
			canvas.restore();

			if (totalStep > 3) {

				drawAL(canvas, tranX + imageWidth * 3 + d * 2, imageHeight / 2 + tranY, dp2px(50) + imageWidth * 3 + d
						* 3, imageHeight / 2 + tranY, dp2px(6), dp2px(4), linePaint, color3);

			}
		}

		if (text3 != null) {
			layout = makeLayout(text3, color3);
			canvas.save();
			canvas.translate(tranX + imageWidth * 3 + d * 2 - imageWidth / 2 - layout.getWidth() / 2, imageHeight
					+ layout.getHeight() / 2 + tranY);
			layout.draw(canvas);
			canvas.restore();
		}
		
		if (totalStep == 3) {
			return;
		}
		
		if (status4 != null) {
			status4.setBounds(0, 0, imageWidth, imageHeight);
			status4.setColorFilter(colorFilter4);

			canvas.save();
			canvas.translate(tranX + imageWidth * 3 + d * 3, tranY);
			status4.draw(canvas);
			canvas.restore();
		}
		if (text4 != null) {
			layout = makeLayout(text4, color4);
			canvas.save();
			canvas.translate(tranX + imageWidth * 4 + d * 3 - imageWidth / 2 - layout.getWidth() / 2, imageHeight
					+ layout.getHeight() / 2 + tranY);
			layout.draw(canvas);
			canvas.restore();
		}
	}

	/**
	 * Draws a line ending in a filled triangular head whose tip is at (endX, endY); arrowHeight is
	 * the head's depth along the line and arrowWidth its base width. Turning the line direction by
	 * plus and minus atan(L / H) and scaling it to the hypotenuse gives the two base corners,
	 * measured back from the tip. At density 3, H = 18 and L = 6 px, so a rightward horizontal
	 * line gets corners (endX - 18, endY - 6) and (endX - 18, endY + 6).
	 */
	private void drawAL(Canvas myCanvas, int startX, int startY, int endX, int endY, double arrowHeight,
			double arrowWidth, Paint paint, int paintColor) {

		double H = arrowHeight; // 箭头高度
		double L = arrowWidth / 2.0; // 底边长的一半

		double awrad = Math.atan(L / H); // 箭头角度

		double arraow_len = Math.sqrt(L * L + H * H); // 箭头的长度
		double[] arrXY_1 = rotateVec(endX - startX, endY - startY, awrad, true, arraow_len);
		double[] arrXY_2 = rotateVec(endX - startX, endY - startY, -awrad, true, arraow_len);

		double x_3 = endX - arrXY_1[0]; // (x3,y3)是第一端点
		double y_3 = endY - arrXY_1[1];
		double x_4 = endX - arrXY_2[0]; // (x4,y4)是第二端点
		double y_4 = endY - arrXY_2[1];
		int x3 = Double.valueOf(x_3).intValue();
		int y3 = Double.valueOf(y_3).intValue();
		int x4 = Double.valueOf(x_4).intValue();
		int y4 = Double.valueOf(y_4).intValue();

		// The color stays on the passed paint, so linePaint keeps the last arrow's color
		// afterward.
		paint.setColor(paintColor);
		myCanvas.drawLine(startX, startY, endX - dp2px(2), endY, paint);

		// linePaint's style is not set in this class, so the default FILL fills the triangle.
		Path triangle = new Path();

		triangle.moveTo(endX, endY);
		triangle.lineTo(x3, y3);
		triangle.lineTo(x4, y4);

		triangle.close();

		myCanvas.drawPath(triangle, paint);

	}

	/**
	 * Rotates (px, py) by ang radians with the standard rotation matrix, then rescales it to
	 * newLen. Results are stored only when isChLen is true; otherwise both entries stay 0. A
	 * zero-length input makes d zero and the results NaN.
	 */
	private double[] rotateVec(int px, int py, double ang, boolean isChLen, double newLen) {

		double mathstr[] = new double[2];

		double vx = px * Math.cos(ang) - py * Math.sin(ang);

		double vy = px * Math.sin(ang) + py * Math.cos(ang);

		if (isChLen) {

			double d = Math.sqrt(vx * vx + vy * vy);

			vx = vx / d * newLen;

			vy = vy / d * newLen;

			mathstr[0] = vx;

			mathstr[1] = vy;

		}

		return mathstr;

	}

}
