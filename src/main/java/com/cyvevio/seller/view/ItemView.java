/*
 * Draws a single list row directly on the canvas: an optional icon at each end, three text slots
 * between them and a line along the bottom. Attributes come from XML under a custom namespace,
 * with sizes given as dp numbers and converted to pixels, and setters change the same fields
 * later. onDraw splits the width between the left, center and right slots by their weights. It
 * shortens any text that overflows its slot with an ellipsis, then draws the texts, the icons and
 * the line, in that order.
 */
package com.cyvevio.seller.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class ItemView extends View {
    /**
     * initAttr looks up every attribute only under this namespace URI, so attributes declared
     * under another namespace are not read.
     */
    public static final String namespace = "http://www.cyvevio.com/ItemView";
    /**
     * Sizes in pixels after dp2px; they stay 0 when not given, and the icons are drawn at exactly
     * these sizes.
     */
    private int leftDrawableWidth, leftDrawableHeight, rightDrawableWidth,
            rightDrawableHeight, drawablePadding;
    boolean showBottomLine = true;
    /**
     * Relative shares of the text width: with 1, 1, 1 each slot gets a third, and with 2, 1, 1 the
     * left slot gets half.
     */
    int textLeftWeight = 1, textCenterWeight = 1, textRightWeight = 1;
    int paddingLeft, paddingRight;
    private Drawable leftDrawable, rightDrawable;
    private int bottomLineColor = Color.BLACK;
    /**
     * Opaque grey, applied to the paint at the start of each draw.
     */
    private int textColor = 0xff595959;
    private TextPaint textPaint;
    private Paint linePaint;
    /**
     * Stroke width in pixels, used as is with no density conversion.
     */
    private float lineStorkeWidth;
    private int textSize;
    /**
     * Recomputed on every onDraw.
     */
    float availableWidth, leftTextAvailableWidth, centerTextAvailableWidth, rightTextAvailableWidth;
    /**
     * Empty rather than null so measuring and cutting work; the setters store what they get, so
     * callers must pass non-null text.
     */
    private String textLeft = "", textCenter = "", textRight = "";

    private LinearGradient leftLinearGradient, rightLinearGradient;

    public ItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttr(attrs);
        init();
    }

    public ItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttr(attrs);
        init();
    }

    /**
     * Without an AttributeSet, initAttr is skipped, so the attribute-backed fields keep their
     * initializer values and the icon sizes and paddings are 0.
     */
    public ItemView(Context context) {
        super(context);
        init();
    }

    /**
     * Drawables and texts are read as resource references only, and an id of 0 or below keeps the
     * default. Dimensions are plain dp numbers: leftDrawableWidth = 24 at density 2.0 becomes 48
     * px. The color is read as a plain int.
     */
    private void initAttr(AttributeSet attrs) {
        int id = attrs.getAttributeResourceValue(namespace,
                "leftDrawable", 0);
        if (id > 0) {
            leftDrawable = getResources().getDrawable(id);
        }
        id = attrs.getAttributeResourceValue(namespace,
                "rightDrawable", 0);
        if (id > 0) {
            rightDrawable = getResources().getDrawable(id);
        }
        id = attrs.getAttributeResourceValue(namespace,
                "textLeft", 0);
        if (id > 0) {
            textLeft = getResources().getString(id);
        }
        id = attrs.getAttributeResourceValue(namespace,
                "textCenter", 0);
        if (id > 0) {
            textCenter = getResources().getString(id);
        }
        id = attrs.getAttributeResourceValue(namespace,
                "textRight", 0);
        if (id > 0) {
            textRight = getResources().getString(id);
        }
        showBottomLine = attrs.getAttributeBooleanValue(namespace,
                "showBottomLine", true);
        bottomLineColor = attrs.getAttributeIntValue(namespace,
                "bottomLineColor", Color.BLACK);
        leftDrawableWidth = dp2px(attrs.getAttributeIntValue(namespace,
                "leftDrawableWidth", 0));
        leftDrawableHeight = dp2px(attrs.getAttributeIntValue(namespace,
                "leftDrawableHeight", 0));
        rightDrawableWidth = dp2px(attrs.getAttributeIntValue(namespace,
                "rightDrawableWidth", 0));
        rightDrawableHeight = dp2px(attrs.getAttributeIntValue(namespace,
                "rightDrawableHeight", 0));
        drawablePadding = dp2px(attrs.getAttributeIntValue(namespace,
                "drawablePadding", 0));
        paddingLeft = dp2px(attrs.getAttributeIntValue(namespace,
                "paddingLeft", 0));
        paddingRight = dp2px(attrs.getAttributeIntValue(namespace,
                "paddingRight", 0));
        textLeftWeight = attrs.getAttributeIntValue(namespace,
                "textLeftWeight", 1);
        textCenterWeight = attrs.getAttributeIntValue(namespace,
                "textCenterWeight", 1);
        textRightWeight = attrs.getAttributeIntValue(namespace,
                "textRightWeight", 1);
    }

    /**
     * Does not invalidate, so the new weights show on the next redraw.
     */
    public void setTextWeight(int textLeftWeight, int textCenterWeight, int textRightWeight) {
        this.textLeftWeight = textLeftWeight;
        this.textCenterWeight = textCenterWeight;
        this.textRightWeight = textRightWeight;
    }

    private void init() {
        lineStorkeWidth = 1.2f;
        // 15 sp converted to pixels, following the user's font scale; this is 45 px at a scaled
        // density of 3.0.
        textSize = sp2px(15);
        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(textSize);
    }
    /**
     * The cast truncates: 1 dp at density 1.5 gives 1 px.
     */
    private final int dp2px(int dp) {
        int i = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dp, getResources()
                        .getDisplayMetrics());
        return i;
    }

    private final int sp2px(int sp) {
        int i = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                sp, getResources().getDisplayMetrics());
        return i;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (textPaint == null) {
            textPaint = new TextPaint();
            textPaint.setAntiAlias(true);
        }
        textPaint.setColor(textColor);
        float measureTextHeight = textPaint.descent() - textPaint.ascent();//测量出来的文字高度

        // Width left for text after both icons, drawablePadding counted twice, and both paddings.
        // For a 1080 px row with 48 px icons, 16 px drawablePadding and 32 px paddings, this is
        // 1080 - 48 - 16 - 48 - 16 - 32 - 32 = 888 px, so with weights 1, 1, 1 each slot gets 296
        // px.
        availableWidth = getWidth() - leftDrawableWidth - drawablePadding - rightDrawableWidth
                - drawablePadding - paddingLeft - paddingRight;

        float d1 = textPaint.measureText(textLeft);
        // Float division, so weights that sum to 0 give NaN or infinity instead of throwing.
        leftTextAvailableWidth = availableWidth * textLeftWeight / (textLeftWeight + textCenterWeight + textRightWeight);
        float delta = d1 - leftTextAvailableWidth;
        if (delta > 0) {
            // Estimates overflowing characters from the average character width, then drops 2 more
            // to make room for "...". For example, 300 px over 10 chars with 240 px available
            // drops 2 + 2, leaving 6 chars. A cut that would end below 0 keeps no chars, so only
            // "..." is left. The field keeps the shortened text, so the full text returns only
            // through setTextLeft.
            int deltaCharCount = (int) (delta / (d1 / textLeft.length()));
            textLeft = textLeft.substring(0, Math.max(0, textLeft.length() - deltaCharCount - 2));
            textLeft += "...";
            textPaint.measureText(textLeft);
        }
        // The baseline sits at the vertical center plus the text height divided by 3.5, which
        // lowers the glyphs so they look centered; a 150 px view with 42 px text gives 75 + 12 =
        // 87.
        canvas.drawText(textLeft, leftDrawableWidth + drawablePadding + paddingLeft, getHeight() / 2 + measureTextHeight / 3.5f, textPaint);

        d1 = textPaint.measureText(textCenter);
        centerTextAvailableWidth = availableWidth * textCenterWeight / (textLeftWeight + textCenterWeight + textRightWeight);
        delta = d1 - centerTextAvailableWidth;
        if (delta > 0) {
            int deltaCharCount = (int) (delta / (d1 / textCenter.length()));
            textCenter = textCenter.substring(0, Math.max(0, textCenter.length() - deltaCharCount - 2));
            textCenter += "...";
            textPaint.measureText(textCenter);
        }

        // The center slot starts at the end of the full left slot, not at the end of the left
        // text, so the center text is left-aligned within its own slot.
        canvas.drawText(textCenter, leftDrawableWidth + drawablePadding + paddingLeft + leftTextAvailableWidth, getHeight() / 2 + measureTextHeight / 3.5f, textPaint);

        d1 = textPaint.measureText(textRight);
        rightTextAvailableWidth = availableWidth * textRightWeight / (textLeftWeight + textCenterWeight + textRightWeight);
        delta = d1 - rightTextAvailableWidth;
        if (delta > 0) {
            int deltaCharCount = (int) (delta / (d1 / textRight.length()));
            textRight = textRight.substring(0, Math.max(0, textRight.length() - deltaCharCount - 2));
            textRight += "...";
            // Unlike the other two slots, the new width is kept here, because the right text is
            // placed by it.
            d1 = textPaint.measureText(textRight);
        }
        // Right-aligned: the text ends paddingRight, rightDrawableWidth and drawablePadding in
        // from the right edge.
        canvas.drawText(textRight, getWidth() - (paddingRight + rightDrawableWidth + drawablePadding + d1), getHeight() / 2 + measureTextHeight / 3.5f, textPaint);

        if (leftDrawable != null) {
            // Bounds start at the origin and the canvas is moved instead; save and restore keep
            // that move from shifting anything drawn later. The icon is centered vertically, so a
            // 48 px icon in a 150 px row starts at 75 - 24 = 51.
            leftDrawable.setBounds(0, 0, leftDrawableWidth, leftDrawableHeight);
            canvas.save();
            canvas.translate(0 + paddingLeft, getHeight() / 2 - leftDrawableHeight / 2);
            leftDrawable.draw(canvas ); 
            canvas.restore();
        }

        if (rightDrawable != null) {
            rightDrawable.setBounds(0, 0, rightDrawableWidth, rightDrawableHeight);
            canvas.save();
            canvas.translate(getWidth() - rightDrawableWidth - paddingRight, getHeight() / 2 - rightDrawableHeight / 2);
            rightDrawable.draw(canvas ); 
            canvas.restore();
        }

        // The line lies on the bottom edge, y = getHeight(), so its stroke straddles that edge. It
        // is drawn as two halves that meet at the middle and together span the full width.
        if (showBottomLine) {
            if (linePaint == null) {
                linePaint = new Paint();
                linePaint.setAntiAlias(true);
                linePaint.setStyle(Paint.Style.FILL);
            } 
            linePaint.setStrokeWidth(lineStorkeWidth);
            linePaint.setColor(bottomLineColor);
            canvas.drawLine(0, getHeight(), getWidth() / 2, getHeight(), linePaint);
            canvas.drawLine(getWidth() / 2, getHeight(), getWidth(), getHeight(), linePaint);
        }

    }

    /**
     * The icon is drawn at leftDrawableWidth by leftDrawableHeight, not at its own size, so
     * without those attributes it covers no area.
     */
    public void setLeftDrawable(int id) {
        leftDrawable = getResources().getDrawable(id);
        invalidate();
    }

    public void setRightDrawable(int id) {
        rightDrawable = getResources().getDrawable(id);
        invalidate();
    }

    /**
     * This also restores a full text that onDraw had cut to fit; the text is cut again if it still
     * overflows.
     */
    public void setTextLeft(String text) {
        textLeft = text;
        invalidate();
    }

    public void setTextCenter(String text) {
        textCenter = text;
        invalidate();
    }

    public void setTextRight(String text) {
        textRight = text;
        invalidate();
    }

    public void setBottomLineColor(int bottomLineColor) {
        this.bottomLineColor = bottomLineColor;
        invalidate();
    }


    /**
     * Takes dp and stores pixels in this view's own field, not the View padding, and does not
     * trigger a redraw.
     */
    public final void setPaddingLeft(int paddingLeft) {
        this.paddingLeft = dp2px(paddingLeft);
    }
    public final void setPaddingRight(int paddingRight) {
        this.paddingRight = dp2px(paddingRight);
    }
}
