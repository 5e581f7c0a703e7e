/*
 * Bundles the objects that one document load step shares: dialog handles, a form field, three
 * AtomicBoolean flags, a tagged holder, a task key, action callbacks, a task runner, the
 * annotation session and the activity. Every value is set once in the constructor and read through
 * public final fields. The arrays are kept by reference, so elements set later through the
 * caller's arrays are visible here.
 */
package app.pdf.render;

import android.app.Activity;

import app.bridge.TaggedHolder;
import app.forms.FormField;
import app.support2.ActionCallback;
import app.task.TaskKey;
import app.task.TaskRunner;

import chrome.BaseDialog;
import chrome.DialogHandle;

import java.util.concurrent.atomic.AtomicBoolean;

public final class DocumentLoadState {
    public final TaskKey options;
    public final AnnotationSession document;
    public final ActionCallback[] callbacks;
    public final TaggedHolder store;
    public final AtomicBoolean cancelled;
    public final AtomicBoolean finished;
    public final TaskRunner callbacks2;
    public final Activity context;
    public final AtomicBoolean started;
    public final DialogHandle[] layers;
    public final FormField request;

    /**
     * The three AtomicBoolean arguments map in order to cancelled, finished and started. The
     * TaskRunner goes into callbacks2, not callbacks.
     */
    public DocumentLoadState(BaseDialog[] baseDialogArr, DialogHandle[] dialogHandleArr, FormField formField, AtomicBoolean atomicBoolean, AtomicBoolean atomicBoolean2, AtomicBoolean atomicBoolean3, TaggedHolder taggedHolder, TaskKey taskKey, ActionCallback[] actionCallbackArr, TaskRunner taskRunner, AnnotationSession annotationSession, Activity activity) {
        this.layers = dialogHandleArr;
        this.request = formField;
        this.cancelled = atomicBoolean;
        this.finished = atomicBoolean2;
        this.started = atomicBoolean3;
        this.store = taggedHolder;
        this.options = taskKey;
        this.callbacks = actionCallbackArr;
        this.callbacks2 = taskRunner;
        this.document = annotationSession;
        this.context = activity;
    }
}
