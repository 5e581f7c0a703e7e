/*
 * Completion callback that reports a finished ad step by calling AdStateController.update with
 * true.
 */
package ads2;

public final class AppResumeCallback implements AdLoadedCallback {
    @Override
    public void onComplete() {
        AdStateController.update(true);
    }
}
