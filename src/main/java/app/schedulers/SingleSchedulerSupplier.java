/*
 * Holds one shared SingleScheduler, created when this class initialises.
 */
package app.schedulers;

public abstract class SingleSchedulerSupplier {
    public static final io.reactivex.rxjava3.internal.schedulers.SingleScheduler scheduler = new io.reactivex.rxjava3.internal.schedulers.SingleScheduler();
}
