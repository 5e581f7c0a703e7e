/*
 * Holds one shared IoScheduler, created when this class initialises.
 */
package app.schedulers;

import io.reactivex.rxjava3.internal.schedulers.IoScheduler;

public abstract class IoSchedulerSupplier {
    public static final IoScheduler scheduler = new IoScheduler();
}
