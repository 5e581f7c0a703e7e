package app.schedulers;

import nn.h_2;

/**
 * Built once at class load. SchedulerRegistry keeps this one as computation.
 */
public abstract class ComputationSchedulerSupplier {
    public static final h_2 scheduler = new h_2();
}
