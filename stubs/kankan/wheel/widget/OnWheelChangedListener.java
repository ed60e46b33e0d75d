// Stand-in for the kankan.wheel library's OnWheelChangedListener (not served by any registry).
package kankan.wheel.widget;

/**
 * Told when the current item of a WheelView changes.
 */
public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
