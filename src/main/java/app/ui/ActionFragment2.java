package app.ui;

import actions.ActionStore;

/**
 * The component OptionalModuleHelper's factory (variant 2) builds from the three dependencies the
 * component container holds; it keeps them for the work it is asked to do later.
 */
public final class ActionFragment2 {
    public final StringUtil strings;
    public final ActionStore store;
    public final ActionDependency dependency;

    public ActionFragment2(StringUtil strings, ActionStore store, ActionDependency dependency) {
        this.strings = strings;
        this.store = store;
        this.dependency = dependency;
    }
}
