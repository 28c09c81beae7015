// Stand-in for the SMSSDK, which is not served here: the callback that hears the outcome of each
// SMSSDK request.
package cn.smssdk;

public class EventHandler {
	/**
	 * event: SMSSDK.EVENT_*; result: SMSSDK.RESULT_COMPLETE or RESULT_ERROR; data: the phone
	 * number on success, a Throwable on error. Called on the main looper.
	 */
	public void afterEvent(int event, int result, Object data) {
	}
}
