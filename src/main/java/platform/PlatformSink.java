package platform;

/** Where a {@link bridge.PlatformBridge} hands what it passes on to the platform, from the registry. */
public interface PlatformSink {
}
