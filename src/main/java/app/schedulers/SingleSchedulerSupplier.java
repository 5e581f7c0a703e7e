package app.schedulers;

/**
 * Built once when the class loads. SchedulerRegistry rejects a null value.
 */
public abstract class SingleSchedulerSupplier {
    public static final nn.d_2 scheduler = new nn.d_2();
}
