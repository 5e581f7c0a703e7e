package platform;

/** What a service component needs to know about the platform it runs on, from the registry. */
public interface PlatformInfo {
}
