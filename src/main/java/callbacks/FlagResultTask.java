package callbacks;

import app.editor.PointHitTask;
import app.editor.TextEditController;
import app.galderix.FontAssistDialog;

import com.synedor.documentreader.wordoffice.R;

/**
 * A yes/no result posted back to the UI thread by a worker task; the kind says whose:
 * <ul>
 * <li>2, from PointHitTask loading a bundled font for the font dialog: when the font was added
 * the dialog closes and the tap that raised it resumes editing (the font key is remembered so the
 * dialog doesn't come back); when it wasn't, the dialog shows that the font is unavailable.</li>
 * </ul>
 */
public final class FlagResultTask implements Runnable {
    public final int kind;
    public final Object source;
    public final boolean flag;

    public FlagResultTask(int kind, Object source, boolean flag) {
        this.kind = kind;
        this.source = source;
        this.flag = flag;
    }

    @Override
    public void run() {
        PointHitTask task = (PointHitTask) source;
        FontAssistDialog dialog = (FontAssistDialog) task.point;
        if (flag) {
            TextEditController.beginFontDownload(task.owner, dialog, task.block, (String) task.callback,
                    task.x, task.y);
        } else {
            dialog.showError(R.string.chrome_pdf_font_assist_error_unavailable);
        }
    }
}
