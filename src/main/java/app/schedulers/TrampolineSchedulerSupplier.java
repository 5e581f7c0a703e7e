/*
 * Exposes the shared instance returned by TrampolineScheduler.instance() as a constant.
 */
package app.schedulers;

import io.reactivex.rxjava3.internal.schedulers.TrampolineScheduler;

public abstract class TrampolineSchedulerSupplier {
    public static final TrampolineScheduler scheduler = TrampolineScheduler.instance();
}
