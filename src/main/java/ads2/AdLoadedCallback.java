package ads2;

/**
 * Told once when an ad flow is over: the ad loaded, showed and closed, failed, or was skipped.
 * Callers pass one to the load and show helpers so that the screen waiting on the ad goes on.
 */
public interface AdLoadedCallback {

    /** The ad flow has ended, whatever its outcome. */
    void onComplete();
}
