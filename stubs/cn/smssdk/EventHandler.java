// Stand-in for SMSSDK's EventHandler: told the result of each SMSSDK call (see SMSSDK).
package cn.smssdk;

public class EventHandler {

	/** result is SMSSDK.RESULT_COMPLETE (-1) on success; otherwise data is a Throwable. */
	public void afterEvent(int event, int result, Object data) {
	}
}
