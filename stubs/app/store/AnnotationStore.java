// Stand-in for Firebase Crashlytics' UserMetadata (a session's user id and custom keys), under the
// name app.back.TaskRunner kind 8 reads it by. Only the members it reads are kept.
package app.store;

public final class AnnotationStore {
    /** Where the session's keys are written (a app.metadata.Registrar). */
    public final Object registrar;
    /** The session the keys belong to. */
    public final Object id;

    public AnnotationStore(Object registrar, Object id) {
        this.registrar = registrar;
        this.id = id;
    }
}
