package actions;

/** A dependency OptionalModuleHelper's component factory (variant 2) hands to ActionFragment2. */
public interface ActionStore {
}
