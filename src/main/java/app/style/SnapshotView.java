package app.style;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import blocks.TextBlock;
import chrome.BaseDialog;
import com.synedor.documentreader.wordoffice.R;
import content.ContentNode;
import model.TextStyle;

/**
 * Body of the direct editor's inspect sheet: what is selected at one moment, as a
 * {@link ContentNode.Snapshot} gives it. The status line tells the page and how many blocks are
 * selected; the column lists each block (text or image, with its text) and, when the active block
 * is text, its font size, colour and emphasis. MultiClickListener pushes a new snapshot each time
 * the inspect action is tapped again while the sheet is open.
 */
public final class SnapshotView extends BaseDialog {

    public SnapshotView(Context context) {
        super(context, context.getString(R.string.chrome_inspect_title), null);
    }

    /** Replaces what the sheet shows with {@code snapshot}; earlier rows are removed first. */
    public void setSnapshot(ContentNode.Snapshot snapshot) {
        Context context = getContext();
        contentLayout.removeAllViews();
        // Pages are shown one-based, as the rest of the chrome numbers them.
        statusView.setText(context.getString(R.string.chrome_inspect_page,
                snapshot.pageIndex + 1, snapshot.blocks.size()));
        statusView.setVisibility(VISIBLE);

        for (Object item : snapshot.blocks) {
            TextBlock block = (TextBlock) item;
            TextView row = new TextView(context);
            row.setSingleLine(true);
            row.setEllipsize(TextUtils.TruncateAt.END);
            String kind = context.getString(block.isText()
                    ? R.string.chrome_inspector_text : R.string.chrome_inspector_image);
            row.setText(block.isText() && block.text != null ? kind + ": " + block.text : kind);
            contentLayout.addView(row);
        }

        TextStyle style = snapshot.style;
        // Only a text block has a style; an image selection shows no font row.
        if (style != null) {
            TextView header = new TextView(context);
            header.setText(R.string.chrome_inspector_font);
            header.setTypeface(header.getTypeface(), android.graphics.Typeface.BOLD);
            contentLayout.addView(header);

            StringBuilder line = new StringBuilder(context.getString(R.string.chrome_inspect_style,
                    style.fontSize, style.color & 0xFFFFFF));
            if (style.bold) line.append(" · B");
            if (style.italic) line.append(" · I");
            if (style.underline) line.append(" · U");
            if (style.strikethrough) line.append(" · S");
            TextView styleRow = new TextView(context);
            styleRow.setText(line);
            contentLayout.addView(styleRow);
        }
    }
}
