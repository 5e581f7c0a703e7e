package services;

/** Where a {@link ServiceComponent} keeps its state, from the registry. */
public interface ServiceStore {
}
