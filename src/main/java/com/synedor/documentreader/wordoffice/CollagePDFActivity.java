/*
 * Lays images out as a collage and saves them as a PDF. onCreate wires eight layout option views
 * to CollageLayoutClickListener with indexes 0 to 7, highlights the single-image option, and
 * builds a DocumentSaver from ImageToPDFActivity.images before calling its load method.
 * selectOption moves the highlight between options and records the new one in selectedOption. The
 * save menu item opens a naming dialog whose Save button hands the typed name to
 * DialogClickListener.
 */
package com.synedor.documentreader.wordoffice;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;

import app.ui.image.DocumentSaver;
import app.browse.ClearTextClickListener;
import app.browse.CollageLayoutClickListener;
import app.browse.DialogDismissListener;
import app.browse.KeyboardHideListener;
import app.browse.TextVisibilityWatcher;
import base.BaseActivity;

import com.synedor.documentreader.wordoffice.scan.imagetopdf.ImageToPDFActivity;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.pelnobex.pdf.info.widget.DialogClickListener;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;

import ads2.AdBannerHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import insets.ApplyInsetsListener;

public class CollagePDFActivity extends BaseActivity {

    public static final int defaultMode = 0;

    /**
     * The DocumentSaver built and loaded in onCreate, with this activity set as its host.
     */
    public DocumentSaver collageController;
    /**
     * The eight layout option views, in the order of their listener indexes 0 to 7, plus
     * selectedOption, the one currently tinted with collage_state.
     */
    public LinearLayout oneImageOption,twoXOneOption,oneXTwoOption,
            twoXTwoOption,twoXThreeOption,threeXTwoOption,threeXThreeOption,eightXOneOption,
            selectedOption;
    public LinearLayout listParentView;
    /**
     * Set to true in onCreate right after the toolbar becomes the support action bar.
     */
    public boolean toolbarReady;
    /**
     * A non-cancelable, untitled dialog built in onCreate; progressBar and progressPercentage are
     * views found inside its content.
     */
    public Dialog progressDialog;
    public CircularProgressBar progressBar;
    public TextView progressPercentage;
    public FrameLayout bannerContainer;
    public ShimmerFrameLayout loadingView;
    public Toolbar toolbar;



    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Called before setContentView so the layout is drawn edge to edge from the start;
        // ApplyInsetsListener on the root then handles the system bar insets.
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_collage_pdf);
        View root = findViewById(R.id.docviewer);

        ViewCompat.setOnApplyWindowInsetsListener(root, new ApplyInsetsListener());

        // Initialize
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        setSupportActionBar(toolbar);
        toolbarReady = true;

        listParentView = findViewById(R.id.listParentView);

        LinearLayout collageView = findViewById(R.id.collageOption);
        progressDialog = new Dialog(this);
        // The title feature must be requested before setContentView, or the dialog throws.
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.progressdialog);
        progressDialog.setCancelable(false);
        // A transparent window background lets only the progressdialog layout show, with no
        // default dialog frame around it.
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams lp2 = new WindowManager.LayoutParams();
        lp2.copyFrom(progressDialog.getWindow().getAttributes());
        lp2.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp2.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // Dialog.findViewById searches the content set on the line above, so these lookups must
        // come after setContentView.
        progressBar = progressDialog.findViewById(R.id.circularProgressBar);
        progressPercentage = progressDialog.findViewById(R.id.progressPercentage);
        // Applies the copied window attributes with both sizes set to WRAP_CONTENT, so the dialog
        // is only as large as its content.
        progressDialog.getWindow().setAttributes(lp2);

        oneImageOption = findViewById(R.id.oneimageview);
        twoXOneOption = findViewById(R.id.twoxoneview);
        oneXTwoOption = findViewById(R.id.onextwoview);
        twoXTwoOption = findViewById(R.id.twoxtwoview);
        twoXThreeOption = findViewById(R.id.twoxthreeview);
        threeXTwoOption = findViewById(R.id.threextwoview);
        threeXThreeOption = findViewById(R.id.threexthreeview);
        eightXOneOption = findViewById(R.id.eightxoneview);

        loadingView = findViewById(R.id.loading_view);

        LinearLayout adContainer = findViewById(R.id.banner_root);

        // The single-image option starts as the selection, so it gets the selected tint before any
        // tap.
        selectedOption = oneImageOption;
        selectedOption.setBackgroundTintList(getResources().getColorStateList(R.color.collage_state));


        // Each listener gets this activity and its own index: 0 is one image, 1 is 2x1, and so on
        // up to 7 for 8x1.
        oneImageOption.setOnClickListener(new CollageLayoutClickListener(this ,0));
        twoXOneOption.setOnClickListener(new CollageLayoutClickListener(this ,1));
        oneXTwoOption.setOnClickListener(new CollageLayoutClickListener(this ,2));
        twoXTwoOption.setOnClickListener(new CollageLayoutClickListener(this ,3));
        twoXThreeOption.setOnClickListener(new CollageLayoutClickListener(this ,4));
        threeXTwoOption.setOnClickListener(new CollageLayoutClickListener(this ,5));
        threeXThreeOption.setOnClickListener(new CollageLayoutClickListener(this ,6));
        eightXOneOption.setOnClickListener(new CollageLayoutClickListener(this ,7));

        DocumentSaver pdfFileCreator = new DocumentSaver();

        // Mode 1 is also the value passed to prepareImages below, so the images are prepared for
        // the same mode the saver runs in.
        pdfFileCreator.mode = 1;
        pdfFileCreator.orientation = 1;
        pdfFileCreator.quality = 1;
        pdfFileCreator.margin = 0;
        pdfFileCreator.host = this;
        pdfFileCreator.images = new ArrayList<>();
        // Replaces the list from the line above with the images prepared from
        // ImageToPDFActivity.images for the saver's mode.
        pdfFileCreator.images = DocumentSaver.prepareImages(pdfFileCreator.mode, ImageToPDFActivity.images);
        pdfFileCreator.cache = new HashMap<>();
        collageController = pdfFileCreator;

                // Starts the saver only after host, settings, images and cache are all assigned
                // above.
                collageController.load();

        bannerContainer = findViewById(R.id.banner);
        // Whichever branch runs, the shimmer placeholder is hidden and a banner is requested;
        // exceptions are printed and swallowed, so a failed ad load never stops the screen from
        // opening.
        try {
            if (toolbarReady) {
                loadingView.setVisibility(View.GONE);

                    try {
                        AdBannerHelper.loadFragmentBanner(this);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }               else

            {
                loadingView.setVisibility(View.GONE);
                try {
                    AdBannerHelper.loadFragmentBanner(this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * Tints viewToSelect as selected and viewToUpdate as unfocused, then stores viewToSelect in
     * selectedOption; when both are the same view nothing changes, so tapping the current option
     * twice leaves its tint as it is.
     */
    public final void selectOption(LinearLayout viewToUpdate, LinearLayout viewToSelect) {
        if (viewToUpdate != viewToSelect) {

            viewToSelect.setBackgroundTintList(getResources().getColorStateList(R.color.collage_state));
            viewToUpdate.setBackgroundTintList(getResources().getColorStateList(R.color.collage_unfocus));
            selectedOption = viewToSelect;
        }
    }



    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_collage_pdf, menu);
        // Returning true shows the inflated menu.
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // The save item builds a new dialog on each tap: a name field with a clear button, a close
        // button and a save button.
        if (id == R.id.savepdf_menu) {
            final Dialog dialog1 = new Dialog(this);
            dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog1.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            LayoutInflater inflater1 = getLayoutInflater();
            @SuppressLint("InflateParams") final View v = inflater1.inflate(R.layout.collagesave, null);
            dialog1.setContentView(v);
            dialog1.setCancelable(true);
            WindowManager.LayoutParams lp2 = new WindowManager.LayoutParams();
            lp2.copyFrom(dialog1.getWindow().getAttributes());
            lp2.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp2.height = ViewGroup.LayoutParams.WRAP_CONTENT;

            dialog1.show();
            // The full-width attributes are applied once the dialog is shown.
            dialog1.getWindow().setAttributes(lp2);

            final EditText editTextName = v.findViewById(R.id.editText2);
            FrameLayout clearTextView = v.findViewById(R.id.btn_clear_name);
            clearTextView.setOnClickListener(new ClearTextClickListener(editTextName, 0));

            // The watcher receives the clear button, so the button's visibility can follow the
            // field's text.
            editTextName.addTextChangedListener(new TextVisibilityWatcher(clearTextView, 0));

            // The default name is the app name, a space, then the current time as an eight-digit
            // year-month-day, a space and hours.minutes.seconds; the pattern has no locale, so the
            // device's default locale is used.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd HH.mm.ss");
            String SavedOn = sdf.format(new Date(System.currentTimeMillis()));

            String defaultName = getResources().getString(R.string.app_name) + " " + SavedOn;
            editTextName.setText(defaultName);

            editTextName.setOnEditorActionListener(new KeyboardHideListener(this, editTextName, 0));

            dialog1.findViewById(R.id.bt_close).setOnClickListener(new DialogDismissListener(dialog1, 0));
            // Save passes this activity, the name field and the dialog to DialogClickListener,
            // which reads the name when tapped.
            dialog1.findViewById(R.id.bt_save).setOnClickListener(new DialogClickListener(this, editTextName, dialog1, 2));

            return true;
        }
        // Items other than save fall through to the default handling.
        return super.onOptionsItemSelected(item);
    }
    @Override
    public final boolean onSupportNavigateUp() {
        // The toolbar's up arrow behaves exactly like the back button.
        onBackPressed();
        return true;
    }


}
