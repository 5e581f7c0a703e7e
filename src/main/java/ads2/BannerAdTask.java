/*
 * Pairs one AdView with its owning provider and with two BannerLoadTask runnables, one per mode,
 * which the provider's handler can run. cancel tears this pairing down once.
 */
package ads2;

import android.app.Activity;
import android.os.Handler;

import com.google.android.gms.ads.AdView;
import com.sysafen.ezteditor.core.common.BannerAdLoad;

import java.util.IdentityHashMap;

public final class BannerAdTask implements BannerAdLoad {

    public final Activity activity;
    public final kotlin.jvm.functions.Function1 callback;
    public final functions.BinaryFunction listener;
    public final AdView adView;
    public final String adUnitId;
    public final ads.BannerAdProviderImpl owner;

    /**
     * Both runnables share this task, so they see the same cancelled flag and the same AdView.
     */
    public final BannerLoadTask showTask;
    public final BannerLoadTask loadTask;

    public boolean ready;
    public boolean cancelled;
    public int attempts;

    public BannerAdTask(ads.BannerAdProviderImpl host, Activity activity, String adUnitId, AdView adView, functions.BinaryFunction l, kotlin.jvm.functions.Function1 load) {
        this.owner = host;
        this.activity = activity;
        this.adUnitId = adUnitId;
        this.adView = adView;
        this.listener = l;
        this.callback = load;
        showTask = new BannerLoadTask(this, host, 0);
        loadTask = new BannerLoadTask(this, host, 1);
    }


    @Override
    public void cancel() {
        ads.BannerAdProviderImpl hostVar = this.owner;
        Handler handler = hostVar.handler;

        // A second cancel returns here, so the handler removal, map removal and destroy happen
        // only once.
        if (this.cancelled) {
            return;
        }

        this.cancelled = true;
        handler.removeCallbacks(this.showTask);
        handler.removeCallbacks(this.loadTask);
        // The map is an IdentityHashMap, so the entry is found by this exact AdView reference
        // rather than by equals.
        IdentityHashMap identityHashMap = hostVar.banners;

        AdView adView = this.adView;
        identityHashMap.remove(adView);
        // A listener with no overrides is swapped in before destroy, so later callbacks from this
        // view no longer reach the previous listener.
        adView.setAdListener(new EmptyAdListener());
        adView.destroy();
    }


}
