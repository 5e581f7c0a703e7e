package app.browse;

/**
 * The consent flow's listener (ConsentManager.listener): execute() runs once consent is settled,
 * whether the form was shown, skipped or failed, so the splash can start the ad SDKs.
 */
public interface ConsentSettledListener {
    void execute();
}
