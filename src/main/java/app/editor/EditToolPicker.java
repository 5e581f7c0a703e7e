package app.editor;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.dispatch.ChromePanel;
import app.pdf.render.PdfViewBase;
import app.pdf.render.ViewerActionHandler;

import chrome.DockView;

import com.briteto.pdf.viewer.DocumentActivity;
import com.synedor.documentreader.wordoffice.R;

import editor.input.EditMode;

/**
 * The EDIT mode's tool picker, docked while content editing is on: edit what is on the page, add a
 * text box, or add an image. Add text makes the next tap place a new text box; add image first
 * asks for a picture (request 4, DocumentActivity.onActivityResult), which the next tap places.
 * The mode switch itself turns content editing on and off.
 */
public final class EditToolPicker implements ChromePanel {
    /** The tools in dock order, tagged with their EditMode. */
    private static final EditMode[] TOOLS = {EditMode.EditText, EditMode.InsertText, EditMode.InsertImage};
    private static final int[] ICONS = {R.drawable.chrome_ic_edit, R.drawable.chrome_ic_text, R.drawable.chrome_ic_image};
    private static final int[] LABELS = {R.string.chrome_edit_tool_edit, R.string.chrome_edit_tool_text,
            R.string.chrome_edit_tool_image};

    /** The viewer the picked tool goes to; null while the mode is not shown. */
    public ViewerActionHandler viewer;
    /** The docked tools; null while the mode is not shown. */
    public LinearLayout bar;

    /** Docks the three tools in {@code toolContainer}, working for {@code host} (the viewer's actions). */
    @Override
    public void attach(Object host, ViewGroup panelContainer, ViewGroup toolContainer, Object sheets) {
        viewer = (ViewerActionHandler) host;
        toolContainer.removeAllViews();
        bar = new LinearLayout(toolContainer.getContext());
        bar.setOrientation(LinearLayout.HORIZONTAL);
        bar.setGravity(Gravity.CENTER);
        for (int i = 0; i < TOOLS.length; i++) {
            DockView tool = new DockView(bar.getContext(), ICONS[i], LABELS[i]);
            tool.setTag(TOOLS[i]);
            EditMode mode = TOOLS[i];
            tool.setOnClickListener(view -> pick(mode));
            bar.addView(tool, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        }
        toolContainer.addView(bar, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        refresh();
    }

    /**
     * Makes {@code mode} the content editor's tool. Add image asks for the picture first
     * (DocumentActivity.launchImagePicker, request 4); the tool switches once one was picked.
     */
    public void pick(EditMode mode) {
        if (viewer == null || viewer.activity.docView == null) {
            return;
        }
        DocumentActivity activity = viewer.activity;
        if (mode == EditMode.InsertImage) {
            activity.pendingDirectImageInsert = true;
            activity.launchImagePicker(4);
        } else {
            activity.docView.setDirectEditorTool(mode);
        }
        refresh();
    }

    @Override
    public void detach(ViewGroup panelContainer, ViewGroup toolContainer) {
        toolContainer.removeAllViews();
        bar = null;
        viewer = null;
    }

    /** Back goes on to the mode (which first drops a selection, then an insert tool). */
    @Override
    public boolean handleBack() {
        return false;
    }

    /** Highlights the content editor's tool. */
    @Override
    public void refresh() {
        PdfViewBase view = viewer != null ? viewer.activity.docView : null;
        if (bar == null || view == null) {
            return;
        }
        for (int i = 0; i < bar.getChildCount(); i++) {
            View tool = bar.getChildAt(i);
            tool.setActivated(tool.getTag() == view.getDirectEditorTool());
        }
    }
}
