package services;

import platform.PlatformInfo;

/** A registry component built from the store it keeps its state in and the platform facts. */
public final class ServiceComponent {

    public final ServiceStore store;
    public final PlatformInfo platformInfo;

    public ServiceComponent(ServiceStore store, PlatformInfo platformInfo) {
        this.store = store;
        this.platformInfo = platformInfo;
    }
}
