/*
 * Reports a task's progress in percent, then completion or an error.
 */
package callback;

public interface ProgressListener {
    void onProgress(int percent);

    void onComplete();

    void onError(String errorMsg);
}
