package app.events;

/** Posted on the app's EventBus when a new document was saved and indexed, so file lists reload. */
public final class FilesChangedEvent {
}
