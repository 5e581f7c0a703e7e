package app.pdf.render2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.clicks.ClickDispatcher;

import chrome.BaseDialog;
import chrome.BottomSheetPanel;
import chrome.UiUtils;

import com.synedor.documentreader.wordoffice.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import android.view.Gravity;
import android.view.ViewGroup;

/**
 * The sign tool's picker sheet: one row per saved signature (or initials) PNG, newest order as
 * {@link SignToolController#showSheet} sorted them, and a button that opens the
 * {@link SignBuilderView} to draw a new one. Tapping a row places its image (ClickDispatcher 22);
 * a long press asks to delete it (ClickDispatcher 21).
 */
public final class FileHandler extends BaseDialog {
    /** True when the sheet lists initials rather than signatures. */
    public final boolean initials;
    public final FileRequest request;
    /** The listed files, in row order. */
    public final ArrayList<File> files;

    public FileHandler(Context context, String title, File[] files, boolean initials, FileRequest request) {
        super(context, title, null);
        this.initials = initials;
        this.request = request;
        this.files = new ArrayList<>(Arrays.asList(files));
        fillRows();
    }

    /**
     * Deletes {@code file} from the sign tool's folder and drops its row. Only a PNG directly in
     * the folder it was listed from is deleted, so a row can never reach another file.
     */
    public void delete(File file) {
        File folder = file.getParentFile();
        try {
            if (folder != null && CallbackHolder.isRegularPng(folder, file)) {
                file.delete();
            }
        } catch (SecurityException ignored) {
            // The row stays when the file could not be removed.
            return;
        }
        if (!file.exists()) {
            files.remove(file);
            fillRows();
        }
    }

    /** Rebuilds the content column from {@link #files}. */
    private void fillRows() {
        prepareContent();
        Context context = getContext();
        if (files.isEmpty()) {
            TextView empty = new TextView(context);
            empty.setText(R.string.chrome_sign_picker_empty);
            empty.setTextSize(14f);
            empty.setTextColor(ContextCompat.getColor(context, R.color.chrome_text_2));
            empty.setPadding(0, 0, 0, UiUtils.dpToPx(context, 12f));
            content.addView(empty);
        }
        for (File file : files) {
            // An unreadable file keeps its row (so it can be deleted) but shows no image and
            // places nothing.
            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            ImageView row = new ImageView(context);
            row.setImageBitmap(bitmap);
            row.setScaleType(ImageView.ScaleType.FIT_CENTER);
            int pad = UiUtils.dpToPx(context, 8f);
            row.setPadding(pad, pad, pad, pad);
            row.setBackground(rowBackground(context));
            if (bitmap != null) {
                row.setOnClickListener(new ClickDispatcher(request, file, bitmap));
            }
            row.setOnLongClickListener(v -> {
                new ClickDispatcher(21, this, file).onClick(v);
                return true;
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UiUtils.dpToPx(context, 72f));
            params.bottomMargin = UiUtils.dpToPx(context, 9f);
            content.addView(row, params);
        }
        TextView create = new TextView(context);
        create.setText(initials ? R.string.chrome_sign_builder_title_initials : R.string.chrome_sign_builder_title_signature);
        create.setTextSize(14.5f);
        create.setTextColor(ContextCompat.getColor(context, R.color.chrome_accent));
        create.setGravity(Gravity.CENTER);
        create.setMinimumHeight(UiUtils.dpToPx(context, 48f));
        create.setBackground(rowBackground(context));
        // The builder takes this sheet's place on the panel; its cancel puts this frame back.
        create.setOnClickListener(v -> {
            BottomSheetPanel panel = request.toolController.frameView;
            if (panel != null) {
                panel.setFrame(new SignBuilderView(context, initials, request));
            }
        });
        content.addView(create, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private static GradientDrawable rowBackground(Context context) {
        GradientDrawable background = new GradientDrawable();
        background.setColor(ContextCompat.getColor(context, R.color.chrome_surface_3));
        background.setCornerRadius(UiUtils.dpToPx(context, 14f));
        return background;
    }
}
