// Stand-in for the SMS service SDK's callback class (cn.smssdk, not served); see SMSSDK.
package cn.smssdk;

/**
 * Receives the SMS service's events. Subclasses override what they need; the bodies here do nothing.
 */
public class EventHandler {

    public void onRegister() {
    }

    public void beforeEvent(int event, Object data) {
    }

    /**
     * @param result SMSSDK.RESULT_COMPLETE or SMSSDK.RESULT_ERROR
     * @param data   null on success, the exception on failure
     */
    public void afterEvent(int event, int result, Object data) {
    }

    public void onUnregister() {
    }
}
