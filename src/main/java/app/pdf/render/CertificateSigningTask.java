/*
 * Signs a form field with a certificate in the background, and also acts as the result callback
 * that reports a completed form action. The constructor used decides what the untyped fields hold:
 * the eight-argument one stores an activity, dialog handles, flags, a callback and a holder for
 * onResult, while the seven-argument one sets mode 3 and stores what run needs. run opens the
 * certificate from a URI, loads a signer, signs the field and returns the converted field info.
 * onResult checks that the task is still valid, then reports a non-null form field at most once.
 */
package app.pdf.render;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;

import com.synedor.documentreader.wordoffice.R;

import app.bridge.TaggedHolder;
import app.forms.FormField;
import app.pdf.errors.PdfException;
import app.support2.ActionCallback;
import app.task.BlockingTask;
import app.task.ResultCallback;
import app.task.TaskKey;
import app.task.TaskResult;
import chrome.DialogHandle;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The Object fields are reused across modes, so every cast in a method must match the constructor
 * that built the instance. ready is typed Serializable because it holds either an AtomicBoolean or
 * the char array password.
 */
public final class CertificateSigningTask implements ResultCallback, BlockingTask {
    public final int mode;
    public final Object reporter;
    public final Object certificates;
    public final Object activity;
    public final Object input;
    public final Object listener;
    public final Serializable ready;
    public final Object done;

    /**
     * Builds an instance for onResult. Modes 0, 1 and any other value run the same steps there, so
     * the mode does not change the outcome.
     */
    public CertificateSigningTask(Activity activity, DialogHandle[] dialogHandles, AtomicBoolean cancelled, ActionCallback actionCallback, AtomicBoolean ready, AtomicBoolean done, TaggedHolder taggedHolder, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.certificates = dialogHandles;
        this.input = cancelled;
        this.listener = actionCallback;
        this.ready = ready;
        this.done = done;
        this.reporter = taggedHolder;
    }

    /**
     * Always sets mode 3 for use by run. The password array is kept by reference and run
     * zero-fills it, so the caller's own array is wiped once signing ends.
     */
    public CertificateSigningTask(com.google.android.material.datepicker.n_2 clickListener, TaskKey taskKey, Uri uri, char[] password, Bitmap bitmap, String reason, String location) {
        this.mode = 3;
        this.activity = clickListener;
        this.certificates = taskKey;
        this.input = uri;
        this.ready = password;
        this.done = bitmap;
        this.listener = reason;
        this.reporter = location;
    }

    @Override
    public void onResult(TaskResult taskResult) {
        switch (this.mode) {
            case 0:
                FormField formField;
                Activity activity = (Activity) this.activity;
                DialogHandle[] dialogHandleArr = (DialogHandle[]) this.certificates;
                AtomicBoolean atomicBoolean = (AtomicBoolean) this.input;
                ActionCallback actionCallback = (ActionCallback) this.listener;
                AtomicBoolean atomicBoolean2 = (AtomicBoolean) this.ready;
                AtomicBoolean atomicBoolean3 = (AtomicBoolean) this.done;
                TaggedHolder taggedHolder = (TaggedHolder) this.reporter;
                // isTaskValid receives the activity, the first dialog handle and the first flag.
                // If it fails, the result is dropped without a message. The handle array must hold
                // at least one element.
                if (AnnotationUtils.isTaskValid(activity, dialogHandleArr[0], atomicBoolean)) {
                    // A failed result and a successful result with a null value are handled alike:
                    // both show the form-action-failed message.
                    if (taskResult.success) {
                        formField = (FormField) taskResult.value;
                    } else {
                        formField = null;
                    }
                    if (formField == null) {
                        actionCallback.showError(activity.getString(R.string.chrome_form_action_failed));
                        return;
                    }
                    // compareAndSet lets only the first successful result set done and report. A
                    // later result finds ready already true and returns without doing anything.
                    if (atomicBoolean2.compareAndSet(false, true)) {
                        atomicBoolean3.set(true);
                        // When canReport is false, done is still set but the holder is not told
                        // about the field.
                        if (actionCallback.canReport()) {
                            taggedHolder.onItemSelected(taskResult.key, true, formField);
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            // Same steps as mode 0, reading the same fields.
            case 1:
                FormField formField2;
                Activity activity2 = (Activity) this.activity;
                DialogHandle[] dialogHandleArr2 = (DialogHandle[]) this.certificates;
                AtomicBoolean atomicBoolean4 = (AtomicBoolean) this.input;
                ActionCallback actionCallback2 = (ActionCallback) this.listener;
                AtomicBoolean atomicBoolean5 = (AtomicBoolean) this.ready;
                AtomicBoolean atomicBoolean6 = (AtomicBoolean) this.done;
                TaggedHolder taggedHolder2 = (TaggedHolder) this.reporter;
                if (AnnotationUtils.isTaskValid(activity2, dialogHandleArr2[0], atomicBoolean4)) {
                    if (taskResult.success) {
                        formField2 = (FormField) taskResult.value;
                    } else {
                        formField2 = null;
                    }
                    if (formField2 == null) {
                        actionCallback2.showError(activity2.getString(R.string.chrome_form_action_failed));
                        return;
                    }
                    if (atomicBoolean5.compareAndSet(false, true)) {
                        atomicBoolean6.set(true);
                        if (actionCallback2.canReport()) {
                            taggedHolder2.onItemSelected(taskResult.key, true, formField2);
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            // Same steps as mode 0. This branch also handles mode 3 if onResult is called on a
            // signing instance, and the casts would then fail.
            default:
                FormField formField3;
                Activity activity3 = (Activity) this.activity;
                DialogHandle[] dialogHandleArr3 = (DialogHandle[]) this.certificates;
                AtomicBoolean atomicBoolean7 = (AtomicBoolean) this.input;
                ActionCallback actionCallback3 = (ActionCallback) this.listener;
                AtomicBoolean atomicBoolean8 = (AtomicBoolean) this.ready;
                AtomicBoolean atomicBoolean9 = (AtomicBoolean) this.done;
                TaggedHolder taggedHolder3 = (TaggedHolder) this.reporter;
                if (AnnotationUtils.isTaskValid(activity3, dialogHandleArr3[0], atomicBoolean7)) {
                    if (taskResult.success) {
                        formField3 = (FormField) taskResult.value;
                    } else {
                        formField3 = null;
                    }
                    if (formField3 == null) {
                        actionCallback3.showError(activity3.getString(R.string.chrome_form_action_failed));
                        return;
                    }
                    if (atomicBoolean8.compareAndSet(false, true)) {
                        atomicBoolean9.set(true);
                        if (actionCallback3.canReport()) {
                            taggedHolder3.onItemSelected(taskResult.key, true, formField3);
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
        }
    }

    @Override
    public Object run() throws FileNotFoundException, PdfException {
        com.google.android.material.datepicker.n_2 clickListener = (com.google.android.material.datepicker.n_2) this.activity;
        TaskKey taskKey = (TaskKey) this.certificates;
        Uri uri = (Uri) this.input;
        char[] password = (char[]) this.ready;
        Bitmap signatureBitmap = (Bitmap) this.done;
        String reason = (String) this.listener;
        String location = (String) this.reporter;
        // The page view comes from the listener's b field cast to InputDialogShowListener, and its
        // engine must be an AnnotationEditor, because both casts are unchecked.
        PdfPageView pdfPageView = ((InputDialogShowListener) clickListener.b).pageView;
        AnnotationEditor annotationEditor = (AnnotationEditor) pdfPageView.pdfEngine;
        InputStream inputStream = null;
        Object result = null;
        try {
            // openInputStream may return null. The code then throws IllegalArgumentException,
            // which the catch below handles like any other failure: it cleans up and rethrows.
            inputStream = pdfPageView.context.getContentResolver().openInputStream(uri);
            if (inputStream != null) {
                androidx.room.a0_2 signer = annotationEditor.loadPkcs12Signer(inputStream, password);
                // The key's width and height are passed as the two values that signField and
                // getFieldInfo take to identify the field. If signField returns false, result
                // stays null and run returns null without throwing.
                if (annotationEditor.signField(taskKey.width, taskKey.height, signer, signatureBitmap, reason, location)) {
                    result = AnnotationUtils.convertAnnotation(taskKey.width, annotationEditor.getFieldInfo(taskKey.width, taskKey.height));
                    // The signature image is saved to the session only when a converted result
                    // exists and a bitmap was supplied.
                    if (result != null && signatureBitmap != null) {
                        pdfPageView.annotationSession.saveSignature(signatureBitmap);
                    }
                }
                // Wipe the certificate password once it is no longer needed
                Arrays.fill(password, (char) 0);
                try {
                    inputStream.close();
                } catch (Exception ignored) {
                }
                // The bitmap is recycled whether or not signing succeeded, so the caller must not
                // draw it after run.
                if (signatureBitmap != null && !signatureBitmap.isRecycled()) {
                    signatureBitmap.recycle();
                }
                return result;
            }
            throw new IllegalArgumentException("Could not open certificate file");
        } catch (Throwable error) {
            Arrays.fill(password, (char) 0);
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception ignored) {
                }
            }
            if (signatureBitmap != null && !signatureBitmap.isRecycled()) {
                signatureBitmap.recycle();
            }
            throw error;
        }
    }
}
