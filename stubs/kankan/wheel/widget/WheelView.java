// Stand-in for the kankan.wheel library's WheelView (not served by any registry): a scrollable
// column of items from an adapter; tapping an item makes it current and tells the listener.
package kankan.wheel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

/**
 * Only a tap changes the current item here, never a scroll, whereas in the library dragging or
 * flinging the wheel selects the item that stops in the middle.
 */
public class WheelView extends ScrollView {

	private final LinearLayout items;
	private AbstractWheelTextAdapter adapter;
	private OnWheelChangedListener listener;
	private int currentItem;
	/**
	 * Starts at 3 here; the library's WheelView shows 5 rows by default.
	 */
	private int visibleItems = 3;
	private boolean cyclic;
	private boolean animate;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setVerticalScrollBarEnabled(false);
		items = new LinearLayout(context);
		items.setOrientation(LinearLayout.VERTICAL);
		addView(items, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		build();
	}

	/**
	 * A cyclic wheel wraps indexes outside the item range; otherwise they are ignored.
	 */
	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
	}

	/**
	 * The current index is kept, so the caller can read it and clamp it to the new items.
	 */
	public void setAdapter(AbstractWheelTextAdapter adapter) {
		this.adapter = adapter;
		build();
	}

	public void setOnWheelChangedListener(OnWheelChangedListener listener) {
		this.listener = listener;
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		setCurrentItem(index, false);
	}

	public void setCurrentItem(int index, boolean animated) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		if (index < 0 || index >= count) {
			if (!cyclic) {
				return;
			}
			index = (index % count + count) % count;
		}
		if (index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		animate = animated;
		build();
		if (listener != null) {
			listener.onChanged(this, old, currentItem);
		}
	}

	/**
	 * Empty rows above and below let the first and last items sit in the middle row.
	 */
	private void build() {
		items.removeAllViews();
		if (adapter == null) {
			return;
		}
		int pad = visibleItems / 2;
		for (int i = 0; i < pad; i++) {
			items.addView(adapter.getEmptyItem(items));
		}
		for (int i = 0; i < adapter.getItemsCount(); i++) {
			View item = adapter.getItem(i, i == currentItem, items);
			final int index = i;
			item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setCurrentItem(index, true);
				}
			});
			items.addView(item);
		}
		for (int i = 0; i < pad; i++) {
			items.addView(adapter.getEmptyItem(items));
		}
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (adapter != null && MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(visibleItems * adapter.getItemHeightPx(), MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * Brings the current item to the middle row after each rebuild.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (adapter == null) {
			return;
		}
		int y = currentItem * adapter.getItemHeightPx() - (getHeight() - adapter.getItemHeightPx()) / 2
				+ visibleItems / 2 * adapter.getItemHeightPx();
		if (animate) {
			smoothScrollTo(0, y);
		} else {
			scrollTo(0, y);
		}
		animate = false;
	}
}
