// Stand-in for SMSSDK's EventHandler (not served by any registry): told the outcome of an SMSSDK
// call.
package cn.smssdk;

public abstract class EventHandler {

	/**
	 * @param event  SMSSDK.EVENT_*
	 * @param result SMSSDK.RESULT_COMPLETE, or SMSSDK.RESULT_ERROR with a Throwable as data
	 */
	public abstract void afterEvent(int event, int result, Object data);
}
