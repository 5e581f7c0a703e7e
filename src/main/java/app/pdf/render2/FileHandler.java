package app.pdf.render2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.clicks.ClickDispatcher;
import chrome.BaseDialog;
import chrome.BottomSheetPanel;

import com.synedor.documentreader.wordoffice.R;

import java.io.File;

/**
 * The sign tool's picker sheet (SignToolController.showSheet builds one per opening): the
 * signatures, or with {@link #initials} the initials, saved in the storage folder, one row each.
 * Tapping a saved image places it through {@link #request} (ClickDispatcher kind 22); its delete
 * button asks first (ClickDispatcher kind 21, whose confirmation deletes the file and opens the
 * sheet again). The last button puts the builder (SignBuilderView) on the panel to make a new
 * one; the builder's cancel and back put this frame back.
 */
public final class FileHandler extends BaseDialog {
    /** Initials rather than full signatures; picks the titles of the delete confirmation. */
    public final boolean initials;
    /** The opening this sheet belongs to: controller, placement point and folder. */
    public final FileRequest request;

    public FileHandler(Context context, String title, File[] files, boolean initials, FileRequest request) {
        super(context, title, context.getString(initials ? R.string.chrome_sign_picker_initials
                : R.string.chrome_sign_picker_signatures));
        this.initials = initials;
        this.request = request;
        float density = context.getResources().getDisplayMetrics().density;
        int rowHeight = (int) (72.0f * density);
        int spacing = (int) (8.0f * density);
        int shown = 0;
        for (File file : files) {
            // A file that no longer decodes (removed or damaged since the listing) gets no row.
            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            if (bitmap == null) {
                continue;
            }
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            GradientDrawable background = new GradientDrawable();
            background.setColor(ContextCompat.getColor(context, R.color.chrome_surface_3));
            background.setCornerRadius(12.0f * density);
            row.setBackground(background);
            ImageView image = new ImageView(context);
            image.setImageBitmap(bitmap);
            image.setScaleType(ImageView.ScaleType.FIT_START);
            image.setPadding(spacing, spacing, spacing, spacing);
            image.setOnClickListener(new ClickDispatcher(request, file, bitmap));
            row.addView(image, new LinearLayout.LayoutParams(0, rowHeight, 1.0f));
            ImageButton delete = new ImageButton(context);
            delete.setImageResource(android.R.drawable.ic_menu_delete);
            delete.setBackground(null);
            delete.setContentDescription(context.getString(initials
                    ? R.string.chrome_sign_picker_delete_initials_title
                    : R.string.chrome_sign_picker_delete_signature_title));
            delete.setOnClickListener(new ClickDispatcher(21, this, file));
            row.addView(delete, new LinearLayout.LayoutParams((int) (48.0f * density), (int) (48.0f * density)));
            LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            rowParams.bottomMargin = spacing;
            content.addView(row, rowParams);
            shown++;
        }
        if (shown == 0) {
            TextView empty = new TextView(context);
            empty.setText(R.string.chrome_sign_picker_empty);
            empty.setTextColor(ContextCompat.getColor(context, R.color.chrome_text_2));
            empty.setGravity(Gravity.CENTER);
            empty.setMinHeight(rowHeight);
            content.addView(empty, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        TextView create = new TextView(context);
        create.setText(initials ? R.string.chrome_sign_builder_title_initials
                : R.string.chrome_sign_builder_title_signature);
        create.setTextColor(ContextCompat.getColor(context, R.color.chrome_on_accent));
        create.setGravity(Gravity.CENTER);
        create.setMinHeight((int) (48.0f * density));
        GradientDrawable accent = new GradientDrawable();
        accent.setColor(ContextCompat.getColor(context, R.color.chrome_accent));
        accent.setCornerRadius(14.0f * density);
        create.setBackground(accent);
        create.setOnClickListener(v -> openBuilder());
        content.addView(create, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /** Swaps this sheet for the builder on the open panel; nothing happens once it has closed. */
    private void openBuilder() {
        BottomSheetPanel panel = request.toolController.frameView;
        if (panel != null) {
            panel.setFrame(new SignBuilderView(getContext(), initials, request));
        }
    }
}
