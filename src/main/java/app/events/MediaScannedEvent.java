package app.events;

/** Posted on the app's EventBus when the media scanner has picked up a newly written file. */
public final class MediaScannedEvent {
}
