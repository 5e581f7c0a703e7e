/*
 * Builds and shows the document options bottom sheet when its view is clicked. The sheet shows the
 * file icon, name, size and last-modified date, plus labels that reflect the saved orientation and
 * scroll mode preferences. Print, go to page and orientation are handled here, while convert,
 * bookmark and scroll mode are delegated to listeners that reach the activity through this
 * object's activity field. Each row dismisses the sheet before acting, and the orientation and
 * scroll rows flip an int preference between 0 and 1 and push the new mode to the office
 * application.
 */
package com.synedor.documentreader.wordoffice;

import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synedor.documentreader.wordoffice.common.App;
import app.files2.AppUtils;
import com.synedor.documentreader.wordoffice.common.SharedPrefUtils;
import com.briteto.tracking.AppPreferences;
import com.briteto.tracking.TrackingManager;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

class FileMenuClickListener implements View.OnClickListener {

    final AppActivity activity;

    public FileMenuClickListener(AppActivity activity) {
        this.activity = activity;
    }

    private void handlePrintClick(BottomSheetDialog bottomSheetDialog, View v) {
        TrackingManager.logEventButtonClick(
                "print",
                AppPreferences.getInstance().getNameScreen(),
                AppActivity.getFileSizeForEvent(activity)
        );
        App.trackingEvent("print_menu_office");
        // The sheet is dismissed before the print flow starts.
        bottomSheetDialog.dismiss();
        AppActivity.triggerPrint(activity);
    }

    private void handleGotoPageClick(BottomSheetDialog bottomSheetDialog, View v) {
        App.trackingEvent("goto_page_menu_office");
        bottomSheetDialog.dismiss();
        activity.showGoToPageDialog(activity);
    }

    /**
     * Flips the orientation preference. A stored 1 becomes 0, with the vertical label and moving
     * position 0; any other value becomes 1, with the horizontal label and position 1.
     */
    private void handleHorizontalViewClick(BottomSheetDialog bottomSheetDialog, TextView textView, View v) {
        App.trackingEvent("horizontal_office");
        TrackingManager.logEventButtonClick(
                "mobile_view",
                AppPreferences.getInstance().getNameScreen(),
                AppActivity.getFileSizeForEvent(activity)
        );
        bottomSheetDialog.dismiss();
        try {
            // Without an office application, both the preference and the label stay unchanged.
            if(AppActivity.getOfficeApplication(activity)==null){
                return;
            }
            if(SharedPrefUtils.getIntData(activity,"orientation") == 1){
                SharedPrefUtils.saveData(activity,"orientation",0);
                textView.setText(activity.getResources().getString(R.string.vertica_view));
                AppActivity.getOfficeApplication(activity).setPageListViewMovingPosition((byte) 0);
            }else{
                SharedPrefUtils.saveData(activity,"orientation",1);
                textView.setText(activity.getResources().getString(R.string.horizontal_view));
                AppActivity.getOfficeApplication(activity).setPageListViewMovingPosition((byte) 1);
            }
        }catch (Exception e){
        }
    }

    @Override
    public void onClick(View view) {
        TrackingManager.logEventButtonClick(
                "icon_feature2",
                AppPreferences.getInstance().getNameScreen(),
                AppActivity.getFileSizeForEvent(activity)
        );
        App.trackingEvent("menu_office");
        // If there is no path, or the path is not a regular file (missing or a directory), no
        // sheet is shown, although the two click events above are still logged.
        if (AppActivity.getFilePath(activity) == null) {
            return;
        }
        File file = new File(AppActivity.getFilePath(activity));
        if (!file.isFile()) {
            return;
        }
        View bottomSheetDialog = activity.getLayoutInflater().inflate(R.layout.pdf_view_dialog, null);
        BottomSheetDialog dialog = new BottomSheetDialog(activity);
        dialog.setContentView(bottomSheetDialog);
        // Clears the Material bottom sheet container's background so the inflated layout's own
        // background shows.
        dialog.getWindow().findViewById(com.google.android.material.R.id.design_bottom_sheet).setBackgroundColor(Color.TRANSPARENT);
        BottomSheetBehavior<FrameLayout> behavior = BottomSheetBehavior.from((FrameLayout) dialog.findViewById(com.google.android.material.R.id.design_bottom_sheet));
        // The sheet opens fully expanded, so every row is visible without dragging.
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        ImageView icLogo = bottomSheetDialog.findViewById(R.id.img_logo);
        String extendFile = com.briteto.lib.officeviewer.OfficeViewerActivity.getMimeType(file);

        TextView tvHorizontal = bottomSheetDialog.findViewById(R.id.tv_horizontal);
        TextView tvPageByPage = bottomSheetDialog.findViewById(R.id.tv_page_by_page);
        
        int orientation = SharedPrefUtils.getIntData(activity, "orientation");
        int scrollMode = SharedPrefUtils.getIntData(activity, "scroll_mode");
        // Orientation 0 shows the vertical-view label and any other value the horizontal one.
        // Likewise, scroll mode 0 shows the scroll-view label and any other value page-by-page.
        if (orientation == 0) {
            tvHorizontal.setText(activity.getResources().getString(R.string.vertica_view));
        } else {
            tvHorizontal.setText(activity.getResources().getString(R.string.horizontal_view));
        }
        
        if (scrollMode == 0) {
            tvPageByPage.setText(activity.getResources().getString(R.string.scroll_view));
        } else {
            tvPageByPage.setText(activity.getResources().getString(R.string.page_by_page_view));
        }
        // The icon is picked from the extension returned by getMimeType; any other value keeps the
        // layout's default image.
        switch (extendFile) {
            case "pdf": {
                icLogo.setImageResource(R.drawable.ic_file_pdf);
                break;
            }
            case "doc":
            case "docx": {
                icLogo.setImageResource(R.drawable.ic_file_docx);
                break;
            }

            case "ppt":
            case "pptx": {
                icLogo.setImageResource(R.drawable.ic_file_ppt);
                break;
            }

            case "xls":
            case "xlsx": {
                icLogo.setImageResource(R.drawable.ic_file_xls);
                break;
            }

            case "txt": {
                icLogo.setImageResource(R.drawable.ic_file_txt);
                break;
            }
        }

        Date lastModified = new Date(file.lastModified());
        // Formats the date as a two-digit day, abbreviated month name and four-digit year in the
        // default locale.
        String date = new SimpleDateFormat("dd MMM yyyy").format(lastModified);
        TextView tvDate = bottomSheetDialog.findViewById(R.id.tv_date);
        TextView tvFileName = bottomSheetDialog.findViewById(R.id.tv_file_name);
        TextView tvFileSize = bottomSheetDialog.findViewById(R.id.tv_file_size);

        tvDate.setText(activity.getResources().getString(R.string.last_modified) + " " + date);
        tvFileName.setText(file.getName());
        tvFileSize.setText(AppUtils.formatFileSize(file.length()));

        LinearLayout lnVerticalView = bottomSheetDialog.findViewById(R.id.lnl_horizontal_view);
        LinearLayout lnPageByPage = bottomSheetDialog.findViewById(R.id.lnl_page_by_page);
        LinearLayout lnGoToPage = bottomSheetDialog.findViewById(R.id.lnl_goto_page);
        LinearLayout lnPrint = bottomSheetDialog.findViewById(R.id.lnl_print);
        LinearLayout lnConvert = bottomSheetDialog.findViewById(R.id.lnl_convert);

        lnConvert.setOnClickListener(new ConvertMenuClickListener(this, dialog, extendFile));

        // The convert label is stored on the activity before its text is set, so other code can
        // reach it through getConvertLabel.
        AppActivity.setConvertLabel(activity, bottomSheetDialog.findViewById(R.id.tv_convert));
        AppActivity.getConvertLabel(activity).setText(activity.getResources().getString(R.string.export_pdf));

        bottomSheetDialog.findViewById(R.id.lnl_bookmark).setOnClickListener(new BookmarkMenuClickListener(this, dialog));

        // Spreadsheets get no visible print row; its listener is still attached below, but the row
        // is hidden.
        if ("xlsx".equals(extendFile) || "xls".equals(extendFile)) {
            lnPrint.setVisibility(View.GONE);
        }
        lnPrint.setOnClickListener(v -> handlePrintClick(dialog, v));

        lnGoToPage.setOnClickListener(v -> handleGotoPageClick(dialog, v));

        lnPageByPage.setOnClickListener(new ScrollModeMenuClickListener(this, dialog));

        lnVerticalView.setOnClickListener(v -> handleHorizontalViewClick(dialog, tvHorizontal, v));

        // The activity gets a final pass over the inflated sheet before it is shown.
        AppActivity.triggerInitBottomView(activity, bottomSheetDialog);
        dialog.show();
    }
}
