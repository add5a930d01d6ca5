/*
 * Tells whether a send succeeded, or gives the reason it failed.
 */
package callback;

public interface SendCallback {
    void onSendSucceed();

    void onSendFailed(String errorMsg);
}
