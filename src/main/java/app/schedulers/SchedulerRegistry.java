/*
 * During class initialisation, reads the trampoline, single, computation and io supplier fields in
 * that order, forcing each to initialise and requiring each to be non-null. Any Throwable is
 * passed through on.b_2.a and rethrown, which fails this class's initialisation. Only the
 * computation scheduler is kept, and q_2.a is read between the computation and io steps.
 */
package app.schedulers;

import java.util.Objects;

import io.reactivex.rxjava3.internal.schedulers.ComputationScheduler;
import nn.q_2;

public abstract class SchedulerRegistry {

    /**
     * Same instance as ComputationSchedulerSupplier.scheduler, assigned only after its null check.
     */
    public static final ComputationScheduler computation;

    static {
        try {
            Objects.requireNonNull(TrampolineSchedulerSupplier.scheduler, "Scheduler Supplier result can't be null");
        } catch (Throwable e) {
            throw on.b_2.a(e);
        }
        try {
            Objects.requireNonNull(SingleSchedulerSupplier.scheduler, "Scheduler Supplier result can't be null");
        } catch (Throwable e) {
            throw on.b_2.a(e);
        }
        ComputationScheduler computation1;
        try {
            computation1 = ComputationSchedulerSupplier.scheduler;
            Objects.requireNonNull(computation1, "Scheduler Supplier result can't be null");
        } catch (Throwable e) {
            throw on.b_2.a(e);
        }
        computation = computation1;
        // reading the field makes sure q_2 is initialised
        int preloaded = q_2.a;
        try {
            Objects.requireNonNull(IoSchedulerSupplier.scheduler, "Scheduler Supplier result can't be null");
        } catch (Throwable e) {
            throw on.b_2.a(e);
        }
    }
}
