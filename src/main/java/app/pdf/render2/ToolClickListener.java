/*
 * Handles two buttons of the signature builder for a FileRequest. Kind 0, the image tab, stores
 * the request's subfolder name and a MultiTaskHelper of kind 28 on the DocumentActivity, then
 * launches its image picker with 10. Any other kind, cancel, puts the controller's saved
 * FileHandler back into the open bottom sheet and sets the pad's active tool from the controller's
 * tool field.
 */
package app.pdf.render2;

import android.view.View;

import chrome.BottomSheetPanel;

import com.briteto.pdf.viewer.DocumentActivity;

import app.pdf.render.ViewerActionHandler;

import app.support.MultiTaskHelper;

public final class ToolClickListener implements View.OnClickListener {
    public final FileRequest host;
    public final int kind;

    public ToolClickListener(final FileRequest host, final int kind) {
        this.kind = kind;
        this.host = host;
    }

    @Override
    public final void onClick(final View view) {
        switch (this.kind) {
            case 0: {
                final FileRequest host = this.host;
                final ViewerActionHandler handler = host.toolController.handler;
                // handler is null after the controller is detached, so a tap at that point is
                // ignored.
                if (handler != null) {
                    final String folder = host.subdirName;
                    final MultiTaskHelper multiTaskHelper = new MultiTaskHelper(host, 28);
                    final DocumentActivity activity = handler.activity;
                    // The folder and the callback are both written to the activity before
                    // launchImagePicker is called.
                    activity.signatureImageDir = folder;
                    activity.signatureImageCallback = multiTaskHelper;
                    activity.launchImagePicker(10);
                    break;
                }
                break;
            }
            default: {
                final SignToolController controller = this.host.toolController;
                final BottomSheetPanel frameView = controller.frameView;
                // Nothing happens unless both a sheet and a saved frame exist. The tool is
                // restored only after the frame has been put back.
                if (frameView != null) {
                    final FileHandler frame = controller.frame;
                    if (frame != null) {
                        frameView.setFrame(frame);
                        final SignPadView toolView = controller.toolView;
                        if (toolView != null) {
                            toolView.setActiveTool(controller.tool);
                        }
                    }
                }
                break;
            }
        }
    }
}
