package app.ui;

/** A dependency OptionalModuleHelper's component factory (variant 2) hands to ActionFragment2. */
public interface ActionDependency {
}
