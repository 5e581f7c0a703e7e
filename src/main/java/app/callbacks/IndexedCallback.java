package app.callbacks;

import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import com.synedor.documentreader.wordoffice.common.App;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.sysafen.ezteditor.core.common.AiFeatureAnalytics;
import com.sysafen.ezteditor.core.common.DocumentAnalytics;
import com.briteto.lib.officeviewer.base.OfficeApplication;

import java.util.List;
import java.util.Map;

import app.util3.PurchasesUpdateListener;
import app.util3.Snapshot;

/**
 * The Application's callbacks into analytics and billing, told apart by {@link #kind}:
 * 25 is the editors' AI-feature analytics sink, 26 the editors' document analytics sink, 27 the
 * purchases listener of the billing connection App.onCreate opens and 28 the Office viewer's host
 * (its application context and its screen events).
 */
public final class IndexedCallback implements AiFeatureAnalytics.Sink, DocumentAnalytics.Sink, PurchasesUpdateListener,
        OfficeApplication {

    public final int kind;

    public IndexedCallback(int kind) {
        this.kind = kind;
    }

    /**
     * Kinds 25 and 28: an AI feature's outcome ("summary_pdf_success" ...) or an Office viewer
     * action ("share_office" ...), sent as a plain app event.
     */
    @Override
    public void trackingEvent(String event) {
        App.trackingEvent(event);
    }

    /** Kind 28: the application the Office viewer takes its context (cache folder ...) from. */
    @Override
    public Application getAppContext() {
        return App.instance;
    }

    /**
     * Kind 26: a reader or editor event with its parameters, each sent as a string parameter of
     * the analytics event. Before App.onCreate has run there is no application and it is dropped,
     * as App.logEvent drops it.
     */
    @Override
    public void logEvent(String eventName, Map<String, String> params) {
        App app = App.instance;
        if (app == null) return;
        Bundle bundle = new Bundle();
        for (Map.Entry<String, String> e : params.entrySet()) {
            bundle.putString(e.getKey(), e.getValue());
        }
        try {
            FirebaseAnalytics.getInstance(app).logEvent(eventName, bundle);
        } catch (Exception ignored) {
            // Analytics failures never reach the editors.
        }
    }

    /**
     * Kind 27: purchases that change while no premium screen listens. They are acknowledged and
     * stored by the premium screens' own listeners when those query purchases, so here the update
     * is only written to the log.
     */
    @Override
    public void onPurchasesUpdated(Snapshot snapshot, List list) {
        Log.d("Billing", "purchases updated: " + snapshot + ", " + (list == null ? 0 : list.size()) + " purchase(s)");
    }
}
