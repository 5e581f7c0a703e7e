/*
 * Holds one shared ComputationScheduler, created when this class initialises.
 */
package app.schedulers;

import io.reactivex.rxjava3.internal.schedulers.ComputationScheduler;

public abstract class ComputationSchedulerSupplier {
    public static final ComputationScheduler scheduler = new ComputationScheduler();
}
