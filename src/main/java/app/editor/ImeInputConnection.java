/*
 * Connects the soft keyboard to the text edit controller. Text changes land directly in the edit
 * state's buffer, and batch edits are mirrored to the controller's composer. Key events, cursor
 * update requests and extracted text all read from or defer to the same controller. Content
 * committed by the keyboard is accepted only when its MIME list contains an image type; it is
 * copied to a temporary file and placed at the caret.
 */
package app.editor;

import android.content.ClipDescription;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.view.KeyEvent;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputContentInfo;
import android.widget.Toast;

import app.navigation.MainNavigationListener;
import app.support2.TaskHandler;
import com.synedor.documentreader.wordoffice.R;
import content.ContentNode;
import logging.Logger2;
import strings.StringBuilders;

import java.io.File;

/** Input connection of the editor view; IME calls are forwarded to the
 *  {@link TextEditController}. */
public final class ImeInputConnection extends BaseInputConnection {
    public final TextEditController editController;

    public ImeInputConnection(TextEditController editController) {
        // Passing true marks a full editor, so BaseInputConnection applies IME text changes to the
        // Editable that getEditable returns.
        super(editController.editorView, true);
        this.editController = editController;
    }

    @Override
    public Editable getEditable() {
        return editController.editState.textBuffer;
    }

    @Override
    public boolean beginBatchEdit() {
        // The base batch opens before the composer's and, in endBatchEdit, closes after it,
        // keeping the two batches nested.
        super.beginBatchEdit();
        editController.composer.beginBatchEdit();
        return true;
    }

    @Override
    public boolean endBatchEdit() {
        editController.composer.endBatchEdit();
        super.endBatchEdit();
        return true;
    }

    @Override
    public ExtractedText getExtractedText(ExtractedTextRequest request, int flags) {
        ExtractedText value = new ExtractedText();
        value.text = editController.editState.textBuffer.toString();
        value.startOffset = 0;
        // Selection reports -1 when the buffer has no selection; clamping turns that into offset
        // 0, so the IME never gets a negative index.
        value.selectionStart = Math.max(0, Selection.getSelectionStart(editController.editState.textBuffer));
        value.selectionEnd = Math.max(0, Selection.getSelectionEnd(editController.editState.textBuffer));
        // Partial offsets of -1 tell the IME the text is the whole buffer rather than a changed
        // range; the request and flags are not consulted.
        value.partialStartOffset = -1;
        value.partialEndOffset = -1;
        return value;
    }

    @Override
    public boolean sendKeyEvent(KeyEvent event) {
        // The controller sees the key first; only keys it does not consume fall through to the
        // base class.
        if (editController.handleKeyEvent(event, "IC.sendKeyEvent")) return true;
        return super.sendKeyEvent(event);
    }

    @Override
    public boolean requestCursorUpdates(int cursorUpdateMode) {
        return editController.cursorOverlay.requestUpdates(cursorUpdateMode);
    }

    @Override
    public boolean requestCursorUpdates(int cursorUpdateMode, int cursorUpdateFilter) {
        // The filter argument is dropped, so both overloads behave the same.
        return editController.cursorOverlay.requestUpdates(cursorUpdateMode);
    }

    /** Receives keyboard-provided content URIs for inline image insertion. */
    @Override
    public boolean commitContent(InputContentInfo inputContentInfo,
                                 int flags, Bundle opts) {
        Logger2.log(StringBuilders.of(flags, "IC.commitContent flags=", " editing=")
            .append(editController.editState.isLoading)
            .append(" caret=").append(editController.editState.textPosition).toString());
        TaskHandler helper = editController.textInputHelper;
        // The cast runs before any check, so helper.primary must be a Context even when the
        // content is later rejected.
        Context context = (Context) helper.primary;
        if (inputContentInfo == null) {
            return false;
        }
        ClipDescription description = inputContentInfo.getDescription();
        boolean imageMime = false;
        if (description != null) {
            for (int i = 0; i < description.getMimeTypeCount(); i++) {
                String mime = description.getMimeType(i);
                if (mime != null && mime.startsWith("image/")) { imageMime = true; break; }
            }
        }
        if (!imageMime) {
            Logger2.log("IME commitContent rejected mime="
                + TaskHandler.describeMimeTypes(description));
            return false;
        }
        boolean granted = false;
        File file = null;
        boolean inserted = false;
        try {
            Logger2.log("IME commitContent accepted mime=" + TaskHandler.describeMimeTypes(description));
            // Read access is requested only when the IME grants it, and granted makes the finally
            // block release it on every exit.
            if ((flags & InputConnection.INPUT_CONTENT_GRANT_READ_URI_PERMISSION) != 0) {
                inputContentInfo.requestPermission();
                granted = true;
            }
            // The image is placed from the copied file's path, not from the content URI.
            file = helper.copyUriToTempFile(inputContentInfo.getContentUri());
            String path = file.getAbsolutePath();
            if (path == null || path.length() == 0) {
                file.delete();
                return false;
            }
            MainNavigationListener navigation = (MainNavigationListener) helper.secondary;
            if (path.length() == 0) {
                inserted = false;
            } else {
                ((ContentNode) navigation.target).placeImageAtCaret(path);
                inserted = true;
            }
            if (!inserted) {
                file.delete();
                return false;
            }
            // Success is reported with a short hint, and the temporary file is not deleted on this
            // path.
            Toast.makeText(context, R.string.chrome_image_place_hint,
                Toast.LENGTH_SHORT).show();
            return true;
        } catch (Exception e) {
            // A failure after placement leaves the file in place; earlier failures delete the copy
            // before the error toast.
            if (file != null && !inserted) file.delete();
            Logger2.log("IME commitContent image failed: " + e);
            Toast.makeText(context,
                context.getString(R.string.chrome_image_load_failed, e.getMessage()),
                Toast.LENGTH_LONG).show();
            return false;
        } finally {
            if (granted) try { inputContentInfo.releasePermission(); } catch (Throwable ignored) {}
        }
    }
}
