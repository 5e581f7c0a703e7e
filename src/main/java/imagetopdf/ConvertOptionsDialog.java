/*
 * Builds a bottom sheet that collects the options for turning a list of images into a PDF.
 * onCreateDialog attaches a show listener, onCreateView inflates the layout, and onViewCreated
 * wires up the controls. For an empty list it stops after a toast. Otherwise it sets up the
 * password checkbox, four option spinners with their defaults, a file name filled in with the app
 * name and a timestamp, a clear button, and the close and save actions. The save listener is given
 * the views themselves, so it reads their values only when it is clicked.
 */
package imagetopdf;

import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatSpinner;

import com.synedor.documentreader.wordoffice.R;
import com.synedor.documentreader.wordoffice.scan.imagetopdf.ImageToPDFActivity;
import com.pelnobex.ui2.fragment.CheckedChangeListener;
import com.google.android.material.textfield.TextInputLayout;
import com.sysafen.ezteditor.feature.smartactions.ExportDialogClickListener;

import app.browse.ClearTextClickListener;
import app.browse.KeyboardHideListener;
import app.browse.TextVisibilityWatcher;
import app.dialog.BaseBottomSheetFragment;
import app.pdfdialog.DialogShowListener;
import toolbar.ToolbarClickListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public final class ConvertOptionsDialog extends BaseBottomSheetFragment {
    /**
     * Only its size is read here, for the emptiness check.
     */
    public final ArrayList images;
    public final ImageToPDFActivity activity;

    public ConvertOptionsDialog(ArrayList arrayList, ImageToPDFActivity imageToPDFActivity) {
        this.images = arrayList;
        this.activity = imageToPDFActivity;
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The listener is attached before the dialog is returned, so it is in place the first time
        // the sheet is shown.
        dialog.setOnShowListener(new DialogShowListener(dialog, 1));
        return dialog;
    }

    @Override // androidx.fragment.app.Fragment
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.file_alert_dialog, container, false);
    }

    @Override // androidx.fragment.app.Fragment
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Returning here skips all the wiring below, so with no images the layout still appears
        // but close, save and clear do nothing.
        if (this.images.size() < 1) {
            Toast.makeText(requireContext(), R.string.add_at_least_one_image, Toast.LENGTH_LONG).show();
            return;
        }
        TextInputLayout textInputLayout = (TextInputLayout) view.findViewById(R.id.editTextPassword);
        EditText password = (EditText) view.findViewById(R.id.etPassword);
        AppCompatCheckBox securePDF = (AppCompatCheckBox) view.findViewById(R.id.securePDF);
        // Changes to the checkbox go to a listener that holds the password input layout.
        securePDF.setOnCheckedChangeListener(new CheckedChangeListener(textInputLayout, 3));
        AppCompatSpinner pageOrientationSpinner = (AppCompatSpinner) view.findViewById(R.id.pageorientation);
        // Spinner position 0 is Portrait and 1 is Landscape; the default is 0.
        final String[] pageOrientations = {"Portrait", "Landscape"};
        ImageToPDFActivity imageToPDFActivity = this.activity;
        // The adapters use the activity as their context rather than requireContext().
        ArrayAdapter<String> pageOrientationAdapter = new ArrayAdapter<>(imageToPDFActivity, android.R.layout.simple_spinner_item, pageOrientations);
        pageOrientationAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        pageOrientationSpinner.setAdapter(pageOrientationAdapter);
        pageOrientationSpinner.setSelection(0);
        AppCompatSpinner pageSizeSpinner = (AppCompatSpinner) view.findViewById(R.id.pagesize);
        // The default position 1 selects A4.
        final String[] pageSizeEntries = {"Fit (Same page size as image)", "A4 (297x210 mm)", "US Letter (215x279.4 mm)"};
        ArrayAdapter<String> pageSizeAdapter = new ArrayAdapter<>(imageToPDFActivity, android.R.layout.simple_spinner_item, pageSizeEntries);
        pageSizeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        pageSizeSpinner.setAdapter(pageSizeAdapter);
        pageSizeSpinner.setSelection(1);
        AppCompatSpinner pdfMarginSpinner = (AppCompatSpinner) view.findViewById(R.id.margin);
        // Both this spinner and the compression spinner below default to position 0, which is "No
        // margin" and "Low".
        final String[] pdfMarginEntries = {"No margin", "Small", "Big"};
        ArrayAdapter<String> pdfMarginAdapter = new ArrayAdapter<>(imageToPDFActivity, android.R.layout.simple_spinner_item, pdfMarginEntries);
        pdfMarginAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        pdfMarginSpinner.setAdapter(pdfMarginAdapter);
        pdfMarginSpinner.setSelection(0);
        AppCompatSpinner imageCompression = (AppCompatSpinner) view.findViewById(R.id.compression);
        final String[] compressions = {"Low", "Medium", "High"};
        ArrayAdapter<String> compressionAdapter = new ArrayAdapter<>(imageToPDFActivity, android.R.layout.simple_spinner_item, compressions);
        compressionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        imageCompression.setAdapter(compressionAdapter);
        imageCompression.setSelection(0);
        EditText fileNameField = (EditText) view.findViewById(R.id.etFileName);
        FrameLayout flClear = (FrameLayout) view.findViewById(R.id.flClearName);
        flClear.setOnClickListener(new ClearTextClickListener(fileNameField, 1));
        fileNameField.addTextChangedListener(new TextVisibilityWatcher(flClear, 1));
        // The pattern puts dots between the time fields and uses the default locale and time zone.
        String timeStamp = new SimpleDateFormat("yyyyMMdd HH.mm.ss").format(new Date(System.currentTimeMillis()));
        Resources resources = requireContext().getResources();
        // The name is the app name, a space, then the timestamp; the clear button's visibility is
        // driven by the watcher added above.
        fileNameField.setText(resources.getString(R.string.app_name) + " " + timeStamp);
        fileNameField.setOnEditorActionListener(new KeyboardHideListener(this, fileNameField, 1));
        view.findViewById(R.id.ivClose).setOnClickListener(new ToolbarClickListener(this, 9));
        // The listener takes the margin spinner before the page size spinner, which differs from
        // the order they are set up in here. Keep the order in step with the listener's
        // constructor.
        view.findViewById(R.id.tvSave).setOnClickListener(new ExportDialogClickListener(this, fileNameField, securePDF, password, pageOrientationSpinner, pdfMarginSpinner, pageSizeSpinner, imageCompression, 1));
    }
}
