package app.schedulers;

import nn.p_2;

/**
 * Built once at class load. SchedulerRegistry checks it first.
 */
public abstract class TrampolineSchedulerSupplier {
    public static final nn.p_2 scheduler = new p_2();
}
