package app.util3;

import com.google.android.gms.internal.play_billing.zzc;
import com.google.android.gms.internal.play_billing.zzjs;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

import app.support2.MultiRoleHandler;

/**
 * Stand-in for Play Billing's BillingClientImpl (see BillingConnector): it never connects, and
 * every answer is BILLING_UNAVAILABLE with empty results, posted to the main thread as Play's
 * client does.
 */
public final class BillingClientImpl extends BillingConnector {
    public final Context context;
    public final PurchasesUpdateListener listener;
    public final PurchasesUpdatedListener purchasesUpdatedListener;
    public final Handler uiHandler = new Handler(Looper.getMainLooper());
    /** The listener of the last connection attempt, told when a connection attempt ends. */
    public BillingStateListener stateListener;

    public BillingClientImpl(Context context, PurchasesUpdateListener listener, PurchasesUpdatedListener purchasesUpdatedListener) {
        this.context = context;
        this.listener = listener;
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public void startConnection(BillingStateListener stateListener) {
        this.stateListener = stateListener;
        uiHandler.post(() -> stateListener.onBillingSetupFinished(ExportResult.BILLING_UNAVAILABLE));
    }

    @Override
    public void startConnection(AdFailedCallback stateListener) {
        uiHandler.post(() -> stateListener.onSkuDetailsResponse(ExportResult.BILLING_UNAVAILABLE));
    }

    @Override
    public void endConnection() {
    }

    @Override
    public void queryProductDetails(Object params, ProductDetailsListener detailsListener) {
        uiHandler.post(() -> detailsListener.onProductDetails(ExportResult.BILLING_UNAVAILABLE, emptyDetails()));
    }

    @Override
    public void queryProductDetails(Object params, ProductDetailsResponseListener detailsListener) {
        uiHandler.post(() -> detailsListener.onProductDetailsResponse(ExportResult.BILLING_UNAVAILABLE, emptyDetails()));
    }

    @Override
    public void queryPurchases(Object params, PurchasesResponseListener purchasesListener) {
        uiHandler.post(() -> purchasesListener.onPurchasesResponse(ExportResult.BILLING_UNAVAILABLE, new ArrayList<>()));
    }

    /** No flow can start without Play: the answer comes back at once and no purchase follows. */
    @Override
    public Snapshot launchFlow(Activity activity, BillingFlowParams params) {
        return ExportResult.BILLING_UNAVAILABLE;
    }

    @Override
    public void acknowledge(AcknowledgeParams params, AcknowledgeListener ackListener) {
        uiHandler.post(() -> ackListener.onPurchaseAcknowledged(ExportResult.BILLING_UNAVAILABLE));
    }

    /**
     * Writes a failed billing call to the log: {@code operation} is the call's code (3 acknowledge,
     * 7 product details, 9 purchases), {@code reason} why it failed, {@code result} what its
     * listener is told.
     */
    public void logFailure(int operation, zzjs reason, Snapshot result) {
        zzc.zzn("BillingClient", "Billing call " + operation + " failed (" + reason + "): " + result);
    }

    /** A product details answer holding no products. */
    private static MultiRoleHandler emptyDetails() {
        return new MultiRoleHandler(0, new ArrayList<>(), null);
    }
}
