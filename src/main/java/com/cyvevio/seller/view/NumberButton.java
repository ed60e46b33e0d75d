/*
 * Draws a radio button as two centered strings, a label and a number, in place of RadioButton's
 * own drawing. init reads sizes, colors and string resources from custom XML attributes.
 * makeLayout turns a string and an sp size into a centered StaticLayout on one shared TextPaint.
 * onDraw rebuilds both layouts on every pass in the checked or unchecked colors, so layouts built
 * by the setters are replaced at the next draw.
 */
package com.cyvevio.seller.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.RadioButton;

/**
 * 自定义带标签文字和数字的单选按钮
 */
public class NumberButton extends RadioButton {

	/**
	 * The attributes in init are looked up under this namespace, not the android one, so XML must
	 * declare them with it.
	 */
	private static final String namespace = "http://www.dwh.view/NumberButton";

	private int textColor = Color.BLACK;
	private int labelTextColor = Color.BLACK;
	private int checkedTextColor = Color.rgb(0, 206, 68);
	private int checkedLabelTextColor = Color.rgb(0, 206, 68);

	Layout numberLayout;
	Layout labelLayout;

	private int labelTextSize;// 上文字字体大小

	private int textSize;// 下数字字体大小

	/**
	 * Shared by both layouts; a StaticLayout draws with the paint it was built with, so each
	 * layout is drawn before the paint is recolored and resized for the next one.
	 */
	private TextPaint textPaint;// 画笔

	private String labelText = "";

	private String text = "";

	public NumberButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}

	public NumberButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public NumberButton(Context context) {
		super(context);
		init(null);
	}

	/**
	 * Defaults of 13 sp, black and green are set first and only overwritten by attributes present
	 * in XML; with null attrs no layouts are built and both strings stay empty.
	 */
	private void init(AttributeSet attrs) {
		textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);// 抗锯齿
		
		labelTextSize = 13;
		textSize = 13;
		labelTextColor = Color.BLACK;
		textColor = Color.BLACK;
		checkedTextColor = Color.rgb(0, 206, 68);
		checkedLabelTextColor = Color.rgb(0, 206, 68);
		
		if (attrs != null) {
			labelTextSize = attrs.getAttributeIntValue(namespace, "labelTextSize", labelTextSize);// 默认字号13

			textSize = attrs.getAttributeIntValue(namespace, "textSize", textSize);// 默认字号13

			labelTextColor = attrs.getAttributeIntValue(namespace, "labelTextColor", labelTextColor);// 默认黑色

			textColor = attrs.getAttributeIntValue(namespace, "textColor", textColor);// 默认黑色

			checkedTextColor = attrs.getAttributeIntValue(namespace, "checkedTextColor", checkedTextColor);
			checkedLabelTextColor = attrs.getAttributeIntValue(namespace, "checkedLabelTextColor", checkedLabelTextColor);
			// -1 is the fallback when the attribute is absent, so the label keeps its empty
			// default.
			int labelTextRes = attrs.getAttributeResourceValue(namespace, "labelText", -1);
			if (labelTextRes != -1) {
				labelText = getResources().getString(labelTextRes);
				textPaint.setColor(labelTextColor);
				labelLayout = makeLayout(labelText, labelTextSize, textPaint);
			}

			int textRes = attrs.getAttributeResourceValue(namespace, "text", -1);
			if (textRes != -1) {
				text = getResources().getString(textRes);
				textPaint.setColor(textColor);
				numberLayout = makeLayout(text, textSize, textPaint);
			}

		}
	}

	/**
	 * Converts sp to pixels, applies that size to the paint and makes the layout one character
	 * wider than the string. At a scale of 2, 13 sp is 26 px, so "12" gets a width of (2 + 1) × 26
	 * = 78 px; null becomes "" and gets 26 px.
	 */
	private Layout makeLayout(String text, int size, TextPaint tp) {
		if (text == null) {
			text = "";
		}

		float textWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getContext().getResources()
				.getDisplayMetrics());

		tp.setTextSize(textWidth);

		Layout numberLayout = new StaticLayout(text, tp, (int) ((text.length() + 1) * textWidth),
				Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0F, true);
		return numberLayout;
	}

	/**
	 * The two branches differ only in colors; super.onDraw is not called, so RadioButton's own
	 * button and text are not painted.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		if (isChecked()) {
			textPaint.setColor(checkedLabelTextColor);
			labelLayout = makeLayout(labelText, labelTextSize, textPaint);
			// 获得文字的长宽
			int labelWidth = labelLayout.getWidth();
			int labelHeight = labelLayout.getHeight();

			canvas.save();
			// Puts the label's top a tenth of its height above the middle, so it fills the lower
			// half: height 100, label height 30 gives (100 - 6) / 2 = 47.
			canvas.translate((getWidth() - labelWidth) / 2, (getHeight() - labelHeight / 5) / 2);
			labelLayout.draw(canvas);
			canvas.restore();

			textPaint.setColor(checkedTextColor);
			numberLayout = makeLayout(text, textSize, textPaint);
			// 获得文字的长宽
			int numberWidth = numberLayout.getWidth();
			int numberHeight = numberLayout.getHeight();

			canvas.save();
			// Puts the number's top 1.1 number heights above the middle, fully above the label:
			// height 100, number height 30 gives (100 - 66) / 2 = 17.
			canvas.translate((getWidth() - numberWidth) / 2, (getHeight() - numberHeight * 2.2F) / 2.0F);
			numberLayout.draw(canvas);
			canvas.restore();
			
		} else {
			textPaint.setColor(labelTextColor);
			labelLayout = makeLayout(labelText, labelTextSize, textPaint);
			// 获得文字的长宽
			int labelWidth = labelLayout.getWidth();
			int labelHeight = labelLayout.getHeight();

			canvas.save();
			canvas.translate((getWidth() - labelWidth) / 2, (getHeight() - labelHeight / 5) / 2);
			labelLayout.draw(canvas);
			canvas.restore();

			textPaint.setColor(textColor);
			numberLayout = makeLayout(text, textSize, textPaint);
			// 获得文字的长宽
			int numberWidth = numberLayout.getWidth();
			int numberHeight = numberLayout.getHeight();

			canvas.save();
			canvas.translate((getWidth() - numberWidth) / 2, (getHeight() - numberHeight * 2.2F) / 2.0F);
			numberLayout.draw(canvas);
			canvas.restore();
		}
	}

	public void setLabelText(String label) {
		labelText = label;
		textPaint.setColor(labelTextColor);
		labelLayout = makeLayout(labelText, 13, textPaint);
		invalidate();
	}

	public void setLabelText(int resId) {
		labelText = getResources().getString(resId);
		textPaint.setColor(labelTextColor);
		labelLayout = makeLayout(labelText, 13, textPaint);
		invalidate();
	}

	public void setNumberText(int number) {
		text = String.valueOf(number);
		textPaint.setColor(textColor);
		numberLayout = makeLayout(text, textSize, textPaint);
		invalidate();
	}

}
