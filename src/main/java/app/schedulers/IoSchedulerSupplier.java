package app.schedulers;

import nn.i_2;

/**
 * Built once at class load. SchedulerRegistry checks it last.
 */
public abstract class IoSchedulerSupplier {
    public static final nn.i_2 scheduler = new i_2();
}
