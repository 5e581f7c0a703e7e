/*
 * Hosts a document viewer screen that opens one file through the viewer library's Application,
 * which renders the document into lnlMain. initView chooses the file from the launching Intent and
 * closes the screen if opening fails. setUpView then wires the toolbar, search bar, menu sheet,
 * go-to-page dialog, rotation and the dark-mode and text-mode toggles. The dark theme is a
 * SharedPrefUtils boolean under "doctheme_pref"; it sets dialog colours and Constant.f9435m before
 * each changeModeView call. The horizontal thumbnail strip is built only after a 100 ms poll sees
 * no draws, and its selection then follows scrolling and page changes.
 */
package com.briteto.lib.officeviewer;

import com.synedor.documentreader.wordoffice.common.SharedPrefUtils;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.applovin.impl.GoToPageClickListener;
import com.briteto.lib.officeviewer.base.OfficeApp;
import com.briteto.lib.officeviewer.databinding.OfficeActivityOfficeBinding;
import com.briteto.lib.officeviewer.databinding.OfficePdfViewDialogBinding;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.snackbar.Snackbar;
import com.wxiwei.office.Constant;
import com.wxiwei.office.macro.Application;
import com.wxiwei.office.pg.control.Presentation;
import com.wxiwei.office.scroll.DefaultScrollHandle;
import com.wxiwei.office.ss.control.ExcelView;
import com.wxiwei.office.wp.control.Word;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import kotlin.Unit;
import app.browse.DialogDismissListener;

/**
 * Many private members are paired with public static forwarders that take the activity as their
 * first argument, so listener objects built here with only a reference to this activity can reach
 * private state and behaviour.
 */
public class OfficeViewerActivity extends AppCompatActivity {
    /**
     * Delay in milliseconds between draw-count checks; each check covers only the draws counted
     * during the last interval.
     */
    private static final long CHECK_INTERVAL = 100;
    /**
     * SharedPrefUtils key holding 1 or 0 for the page list direction; onHorizontalViewClick flips
     * it and the menu label reads it.
     */
    public static final String orientation = "orientation";
    private OfficePreviewPageAdapter previewPageAdapter;
    /**
     * True while the text mode set by switchViewMode(1) is active, false in the default mode set
     * by switchViewMode(4); both text-mode toggles read and flip this one flag, so they stay in
     * step.
     */
    private boolean isNormarl = false;
    /**
     * Tracks the last orientation this activity requested, starting in portrait; rotateScreen
     * flips it and onBackOrPortraitClick reads it.
     */
    private boolean isPortrait = true;
    /**
     * handler runs the draw-check poll and is created in setupScrollHandle before the first post;
     * handler1 is bound to the main looper in initBrightNess.
     */
    private Handler handler, handler1;
    private OfficeActivityOfficeBinding binding;
    public Application application;
    private LinearLayout lnlMain;
    private RecyclerView rcvPreview;
    private boolean fromHome = false;
    /**
     * Draws counted since the last reset; checkDrawState builds thumbnails only when this is still
     * 0 after one interval.
     */
    private int drawCount = 0;
    private int count;
    /**
     * Page to reopen once drawing settles; showLastOpenPage jumps only for values above 0 and
     * checkDrawState selects this position in the strip.
     */
    private int pageNumber = 0;

    /**
     * Last scroll fraction that updated the thumbnail selection, used to skip changes of 0.02 or
     * less.
     */
    private float lastCheckedYPercent = 0;
    /**
     * Zero-based page last sent to the adapter, so the same page is not selected twice.
     */
    private float lastCheckedPageNumb = 0;

    private Window window;
    private int brightness;
    private boolean isAnimated;
    private String filePath;

    private boolean isBottomNavigationHidden = false;

    private boolean isChangeBrightness;
    private boolean isNativeLoading = false;
    private long lastNativeLoaded = 0;

    private EditText rdtSearch;
    private Uri uri;

    private Button bntNext, bntPre;

    private Button bntSwipeMode;
    private ImageView img;

    /**
     * Static forwarders like this add no logic: each calls the private member of the same name, or
     * its listed target, on the given activity.
     */
    public static void setupScrollHandle(OfficeViewerActivity officeViewerActivity) {
        officeViewerActivity.setupScrollHandle();
    }

    public static void onPrintClick(OfficeViewerActivity officeViewerActivity, View view) {
        officeViewerActivity.onPrintClick(view);
    }

    public static void onBackOrPortraitClick(OfficeViewerActivity officeViewerActivity, View view) {
        officeViewerActivity.onBackOrPortraitClick(view);
    }

    public static void closeSearchBar(OfficeViewerActivity officeViewerActivity, View view) {
        officeViewerActivity.closeSearchBar(view);
    }

    public static void openSearchBar(OfficeViewerActivity officeViewerActivity, View view) {
        officeViewerActivity.openSearchBar(view);
    }

    public static void selectPreviewPage(OfficeViewerActivity officeViewerActivity, int position) {
        officeViewerActivity.selectPreviewPage(position);
    }

    public static void onSearchBackClick(OfficeViewerActivity officeViewerActivity, View view) {
        officeViewerActivity.onSearchBackClick(view);
    }


    public static void increaseDrawCountFromInit(OfficeViewerActivity officeViewerActivity) {
        officeViewerActivity.increaseDrawCountFromInit();
    }

    public static void shareDocument(OfficeViewerActivity officeViewerActivity, View view) {
        officeViewerActivity.shareDocument(view);
    }

    public static void toggleTextMode(OfficeViewerActivity officeViewerActivity, View view) {
        officeViewerActivity.toggleTextMode(view);
    }


    public static OfficeActivityOfficeBinding getBinding(OfficeViewerActivity officeViewerActivity) {
        return officeViewerActivity.binding;
    }

    public static String getFilePath(OfficeViewerActivity officeViewerActivity) {
        return officeViewerActivity.filePath;
    }

    public static boolean isNormal(OfficeViewerActivity officeViewerActivity) {
        return officeViewerActivity.isNormarl;
    }

    public static LinearLayout getMainLayout(OfficeViewerActivity officeViewerActivity) {
        return officeViewerActivity.lnlMain;
    }

    public static void setAnimated(OfficeViewerActivity officeViewerActivity, boolean animated) {
        officeViewerActivity.isAnimated = animated;
    }

    public static void setNormal(OfficeViewerActivity officeViewerActivity, boolean normal) {
        officeViewerActivity.isNormarl = normal;
    }

    public static void setupBottomView(OfficeViewerActivity officeViewerActivity, OfficePdfViewDialogBinding officePdfViewDialogBinding) {
        officeViewerActivity.initBottomView(officePdfViewDialogBinding);
    }


    public static String getMimeType(File file) {
        return MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
    }

    /**
     * Slides the thumbnail panel down by its own height over 100 ms and collapses the app bar,
     * giving the document the whole screen.
     */
    private void hideBottomNavigationView() {
        isBottomNavigationHidden = true;
        binding.rllPreview.animate().translationY(binding.rllPreview.getHeight())
                .setDuration(100).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        // isAnimated is true only between the start and end of this slide.
                        setAnimated(OfficeViewerActivity.this, true);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        setAnimated(OfficeViewerActivity.this, false);
                    }
                }).start();
        binding.mainAppbar.setExpanded(false,true);
    }



    /**
     * Uses the search field's window token, so this works only while the search view is attached.
     */
    private void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(binding.searchText.getWindowToken(), 0);
        }
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    private void initBottomView(OfficePdfViewDialogBinding officePdfViewDialogBinding) {
        if (SharedPrefUtils.getBooleanData(this, "doctheme_pref")) {
            officePdfViewDialogBinding.bottomDialog.setBackground(getResources().getDrawable(R.drawable.office_bg_round_top_adjust));
            com.airbnb.lottie.animation.content.IconTint.apply("#A2A3A4", officePdfViewDialogBinding.imgJump);
            com.airbnb.lottie.animation.content.IconTint.apply("#A2A3A4", officePdfViewDialogBinding.imgHorizontal);
            officePdfViewDialogBinding.tvFileName.setTextColor(Color.parseColor("#A2A3A4"));
            officePdfViewDialogBinding.tvDate.setTextColor(Color.parseColor("#A2A3A4"));
            officePdfViewDialogBinding.tvFileSize.setTextColor(Color.parseColor("#A2A3A4"));
            officePdfViewDialogBinding.textView2.setTextColor(Color.parseColor("#A2A3A4"));
            officePdfViewDialogBinding.tvHorizontal.setTextColor(Color.parseColor("#A2A3A4"));
            officePdfViewDialogBinding.view1.setBackgroundColor(Color.parseColor("#FF181E25"));
        } else {
            officePdfViewDialogBinding.bottomDialog.setBackground(getResources().getDrawable(R.drawable.office_bg_round_top_white));
            com.airbnb.lottie.animation.content.IconTint.apply("#9798A1", officePdfViewDialogBinding.imgJump);
            com.airbnb.lottie.animation.content.IconTint.apply("#9798A1", officePdfViewDialogBinding.imgHorizontal);
            officePdfViewDialogBinding.tvFileName.setTextColor(Color.parseColor("#000000"));
            officePdfViewDialogBinding.tvDate.setTextColor(Color.parseColor("#000000"));
            officePdfViewDialogBinding.tvFileSize.setTextColor(Color.parseColor("#000000"));
            officePdfViewDialogBinding.textView2.setTextColor(Color.parseColor("#000000"));
            officePdfViewDialogBinding.tvHorizontal.setTextColor(Color.parseColor("#000000"));
            officePdfViewDialogBinding.view1.setBackgroundColor(Color.parseColor("#F3F5F9"));
        }
    }

    /**
     * Besides the fields set first, this wires three toolbar actions: the text-mode toggle, the
     * go-to-page dialog and the file-info menu sheet. It must run after initView, because the
     * listeners use application and filePath.
     */
    private void initBrightNess() {
        handler1 = new Handler(Looper.getMainLooper());
        count = 30;
        startCounting();
        binding.btnModeOfText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OfficeApp.trackingEvent("text_mode_office");
                boolean booleanData = SharedPrefUtils.getBooleanData(OfficeViewerActivity.this, "doctheme_pref");
                // With no Application nothing switches, but the icon tint below is still updated
                // from the theme flag.
                if (application != null) {
                    if (!isNormal(OfficeViewerActivity.this)) {
                        application.switchViewMode(1);
                        setNormal(OfficeViewerActivity.this, true);
                        // Entering text mode switches the view, sets a fixed zoom value against
                        // the current width of lnlMain, and turns the dark rendering flag off
                        // whatever the theme.
                        application.setZoom(20000, getMainLayout(OfficeViewerActivity.this).getWidth(), 0);
                        getBinding(OfficeViewerActivity.this).tvTextMode.setText(getResources().getString(R.string.office_page_mode));
                        getBinding(OfficeViewerActivity.this).imgTextMode.setImageDrawable(getResources().getDrawable(R.drawable.office_page_mode));
                        Constant.f9435m = false;
                        application.getMainControl().changeModeView(false);

                    } else {
                        getBinding(OfficeViewerActivity.this).imgTextMode.setImageDrawable(getResources().getDrawable(R.drawable.office_text_mode));
                        application.switchViewMode(4);
                        setNormal(OfficeViewerActivity.this, false);
                        getBinding(OfficeViewerActivity.this).tvTextMode.setText(getResources().getString(R.string.office_text_mode));
                        // Leaving text mode restores the rendering flag from the stored theme, so
                        // dark documents come back only if the preference is set.
                        Constant.f9435m = booleanData;
                        application.getMainControl().changeModeView(Constant.f9435m);
                    }
                }
                // The icon tint follows the theme preference, not the mode: grey when dark, black
                // when light.
                if (booleanData) {
                    getBinding(OfficeViewerActivity.this).imgTextMode.setImageTintList(ColorStateList.valueOf(Color.parseColor("#A2A3A4")));
                } else {
                    getBinding(OfficeViewerActivity.this).imgTextMode.setImageTintList(ColorStateList.valueOf(Color.parseColor("#000000")));
                }
            }
        });
        binding.btnGoToPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OfficeApp.trackingEvent("goto_page_office");
                showGoToPageDialog(OfficeViewerActivity.this);
            }
        });
        binding.imgMenu.setOnClickListener(new View.OnClickListener() {
            private void onGotoPageMenuClick(BottomSheetDialog bottomSheetDialog, View view) {
                OfficeApp.trackingEvent("goto_page_menu_office");
                bottomSheetDialog.dismiss();
                showGoToPageDialog(OfficeViewerActivity.this);
            }

            // Toggles the stored direction between 1 and 0, updates the label to match, and passes
            // the new value to the page list as a byte. It returns early when no Application
            // exists.
            private void onHorizontalViewClick(BottomSheetDialog bottomSheetDialog, OfficePdfViewDialogBinding officePdfViewDialogBinding, View view) {
                OfficeApp.trackingEvent("horizontal_office");
                bottomSheetDialog.dismiss();
                try {
                    if (application == null) {
                        return;
                    }
                    if (SharedPrefUtils.getIntData(OfficeViewerActivity.this, OfficeViewerActivity.orientation) == 1) {
                        SharedPrefUtils.saveData(OfficeViewerActivity.this, OfficeViewerActivity.orientation, 0);
                        officePdfViewDialogBinding.tvHorizontal.setText(getResources().getString(R.string.office_vertica_view));
                        application.setPageListViewMovingPosition((byte) 0);
                    } else {
                        SharedPrefUtils.saveData(OfficeViewerActivity.this, OfficeViewerActivity.orientation, 1);
                        officePdfViewDialogBinding.tvHorizontal.setText(getResources().getString(R.string.office_horizontal_view));
                        application.setPageListViewMovingPosition((byte) 1);
                    }
                } catch (Resources.NotFoundException e) {
                    // A missing string resource is rethrown unchecked rather than ignored.
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onClick(View view) {
                OfficeApp.trackingEvent("menu_office");
                // The sheet opens only for a path that names an existing regular file; otherwise
                // the tap does nothing beyond the tracking event.
                if (filePath == null) {
                    return;
                }
                File file = new File(filePath);
                if (!file.isFile()) {
                    return;
                }
                OfficePdfViewDialogBinding officePdfViewDialogBinding = OfficePdfViewDialogBinding.inflate(getLayoutInflater());
                BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(OfficeViewerActivity.this);
                bottomSheetDialog.setContentView(officePdfViewDialogBinding.getRoot());
                // Clears the sheet container's own background so that the rounded drawable set in
                // initBottomView shows at its corners.
                bottomSheetDialog.getWindow().findViewById(com.google.android.material.R.id.design_bottom_sheet).setBackgroundColor(0);
                BottomSheetBehavior.from((FrameLayout) bottomSheetDialog.findViewById(com.google.android.material.R.id.design_bottom_sheet)).setState(3);
                String mimeType = getMimeType(file);
                // A stored 0 shows the vertical label and any other value shows the horizontal
                // one; an unset key shows whichever label getIntData's default selects.
                if (SharedPrefUtils.getIntData(OfficeViewerActivity.this, OfficeViewerActivity.orientation) == 0) {
                    officePdfViewDialogBinding.tvHorizontal.setText(getResources().getString(R.string.office_vertica_view));
                } else {
                    officePdfViewDialogBinding.tvHorizontal.setText(getResources().getString(R.string.office_horizontal_view));
                }
                // Picks the logo by extension; extensions not listed keep the icon set in the
                // layout.
                switch (mimeType) {
                    case "pdf":
                        officePdfViewDialogBinding.imgLogo.setImageResource(R.drawable.office_file_pdf);
                        break;
                    case "ppt":
                    case "pptx":
                        officePdfViewDialogBinding.imgLogo.setImageResource(R.drawable.office_file_ppt);
                        break;
                    case "xls":
                    case "xlsx":
                        officePdfViewDialogBinding.imgLogo.setImageResource(R.drawable.office_file_xlsx);
                        break;
                    case "doc":
                    case "docx":
                        officePdfViewDialogBinding.imgLogo.setImageResource(R.drawable.office_file_docx);
                        break;
                    default:
                        break;
                }
                // Formats the modification time with the device's default locale as day, short
                // month name and four-digit year, after the localized last-modified label.
                String s = new SimpleDateFormat("dd MMM yyyy").format(new Date(file.lastModified())).toString();
                officePdfViewDialogBinding.tvDate.setText(getResources().getString(R.string.office_last_modified) + " " + s);
                officePdfViewDialogBinding.tvFileName.setText(file.getName());
                officePdfViewDialogBinding.tvFileSize.setText(FileUtil.convertFileSize(file.length()));
                officePdfViewDialogBinding.lnlGotoPage.setOnClickListener(view2 -> onGotoPageMenuClick(bottomSheetDialog, view2));
                // The direction row is hidden, so its click handler runs only if something makes
                // the row visible again.
                officePdfViewDialogBinding.lnlHorizontalView.setVisibility(View.GONE);
                officePdfViewDialogBinding.lnlHorizontalView.setOnClickListener(view2 -> onHorizontalViewClick(bottomSheetDialog, officePdfViewDialogBinding, view2));
                // Colours are applied just before show, so the sheet appears already themed.
                setupBottomView(OfficeViewerActivity.this, officePdfViewDialogBinding);
                bottomSheetDialog.show();

            }
        });

    }

    /**
     * Resolves the file, opens it and wires search input. An ACTION_VIEW intent with a MIME type
     * is read through FileUtil into a cached file and that copy's path is used; any other intent
     * must carry a "filePath" string extra.
     */
    private void initView() {
        lnlMain = findViewById(R.id.lnl_main);
        img = findViewById(R.id.img);
        bntSwipeMode = findViewById(R.id.bnt_swipe_mode);

        // The Application is created before the file is resolved, because application.openFile
        // below and all later handlers use it.
        application = new Application(this, lnlMain);
        String action = getIntent().getAction();
        String type = getIntent().getType();
        if (Intent.ACTION_VIEW.equals(action) && type != null) {

            filePath = FileUtil.getFilePathCacheFromExternalAppsURI(this, getIntent().getData()).getAbsolutePath();
        } else {
            filePath = getIntent().getStringExtra("filePath");
        }
        rcvPreview = findViewById(R.id.rcv_preview);

        File file = new File(filePath);
        try {
            uri = FileProvider.getUriForFile(this, getPackageName() + ".provider", file);
        } catch (Exception e) {
            uri = Uri.fromFile(file);
            e.printStackTrace();
        }

        // A file that cannot be opened closes the screen at once, and the search and navigation
        // buttons below are then never wired.
        if (!application.openFile(filePath)) {
            finish();
            return;
        }
        application.addOpenFileFinishListener(new ViewerEngineListener(this));
        bntSwipeMode.setOnClickListener(new ViewerButtonClickListener(this, 5));
        rdtSearch = findViewById(R.id.rdt_search);

        bntNext = findViewById(R.id.bnt_next);
        bntPre = findViewById(R.id.bnt_pre);


        rdtSearch.addTextChangedListener(new TextWatcher() {


            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Every edit runs a fresh search, so matches follow the typed text without
                // pressing Enter.
                application.find(s.toString());
            }
        });

        bntNext.setOnClickListener(new ViewerButtonClickListener(this, 11));

        bntPre.setOnClickListener(new ViewerButtonClickListener(this, 12));


    }

    public static void dismissDialog(AlertDialog alertDialog, View view) {
        onGoToPageCancel(alertDialog, view);
    }

    public static void checkDrawState(OfficeViewerActivity officeViewerActivity) {
        officeViewerActivity.checkDrawState();
    }

    public static void onGoToPageConfirm(OfficeViewerActivity officeViewerActivity, AlertDialog alertDialog, EditText editText, Activity activity, View view) {
        officeViewerActivity.onGoToPageConfirm(alertDialog, editText, activity, view);
    }

    public static void toggleDarkMode(OfficeViewerActivity officeViewerActivity, View view) {
        officeViewerActivity.toggleDarkMode(view);
    }

    public static void updatePreviewSelection(OfficeViewerActivity officeViewerActivity, float positionOffset) {
        officeViewerActivity.updatePreviewSelection(positionOffset);
    }

    public static void onSearchForwardClick(OfficeViewerActivity officeViewerActivity, View view) {
        officeViewerActivity.onSearchForwardClick(view);
    }


    public static boolean onBottomSheetTouch(OfficeViewerActivity officeViewerActivity, View view, MotionEvent motionEvent, MotionEvent motionEvent2, float velocityX, float velocityY, byte eventMethodType) {
        return officeViewerActivity.onBottomSheetTouch(view, motionEvent, motionEvent2, velocityX, velocityY, eventMethodType);
    }

    /**
     * Connects page tracking to the opened view type. Word views get a scroll handle in rllMain;
     * Presentation views get a page-change listener. Both create the polling handler before the
     * first startCheckingDraw and add a draw listener. Any other view, such as a spreadsheet,
     * hides the thumbnail strip and never starts polling, so previewPageAdapter stays null.
     */
    private void setupScrollHandle() {
        DefaultScrollHandle defaultScrollHandle = new DefaultScrollHandle(this, false);

        if (application.getView() != null && application.getView() instanceof Word) {
            defaultScrollHandle.setupLayout((Word) application.getView(), binding.rllMain, new ViewerEngineListener(this), application);
            // The no-argument Handler uses the calling thread's looper, so later checks run on
            // that thread.
            handler = new Handler();
            startCheckingDraw();
            application.getView().getViewTreeObserver().addOnDrawListener(new DocumentDrawCounter(this, 0));
        } else if (application.getView() != null && application.getView() instanceof Presentation) {
            ((Presentation) application.getView()).addOnPageChangeListener(OfficeViewerActivity.this, new ViewerEngineListener(this));
            handler = new Handler();
            startCheckingDraw();
            application.getView().getViewTreeObserver().addOnDrawListener(new DocumentDrawCounter(this, 1));
        } else {
            rcvPreview.setVisibility(View.GONE);
        }
    }

    /**
     * Moves the strip selection to the Word view's current page, but only after the scroll
     * fraction has moved more than 0.02 since the last update. For example, from a stored 0.10 a
     * value of 0.11 is ignored, while 0.13 is stored and the page is compared.
     * getCurrentPageNumber is one-based, so page 5 selects position 4. A non-Word view makes the
     * cast throw, and the catch logs it.
     */
    private void updatePreviewSelection(float currentY) {
        try {
            int currentPage = ((Word) application.getView()).getCurrentPageNumber() - 1;
            if (Math.abs(lastCheckedYPercent - currentY) > 0.02) {
                lastCheckedYPercent = currentY;
                if (currentPage != lastCheckedPageNumb) {
                    lastCheckedPageNumb = currentPage;
                    if (previewPageAdapter != null) {
                        previewPageAdapter.setSelectedPos(currentPage);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void countDraw() {
        drawCount++;
    }

    /**
     * Selects a strip position directly; before the adapter exists this does nothing.
     */
    private void selectPreviewPage(int position) {
        try {
            if (previewPageAdapter != null) {
                previewPageAdapter.setSelectedPos(position);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void increaseDrawCountFromInit() {
        drawCount++;
    }

    /**
     * Captures a document thumbnail into img, then flips between text mode and the default mode
     * using the same isNormarl flag as the toolbar toggle, but leaves its label and icon
     * unchanged.
     */
    private void toggleTextMode(View view) {
        img.setImageBitmap(application.getDocThumbnail(3000));


        if (!isNormarl) {
            application.switchViewMode(1);
            isNormarl = true;
            application.setZoom(20000, lnlMain.getWidth(), 0);


        } else {
            application.switchViewMode(4);
            isNormarl = false;
        }


    }

    private void onFindNextClick(View view) {
        application.findForward();
    }

    private void onFindPrevClick(View view) {
        application.findBackward();

    }

    /**
     * Returns a Unit value so Kotlin callers can use this as a function; page-jump failures are
     * logged, not thrown.
     */
    private Unit gotoThumbnailPage(Integer num) {
        try {
            application.gotoPageDoc(num, filePath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Swaps the toolbar for the search row and posts a runnable to the search field after 200 ms,
     * once the row has been laid out.
     */
    private void openSearchBar(View view) {

        OfficeApp.trackingEvent("search_office");
        binding.lnlToolbar.setVisibility(View.GONE);
        binding.rllSearch.setVisibility(View.VISIBLE);

        binding.searchText.postDelayed(new ViewerDelayedStep(this, 1),
                200);
    }

    /**
     * Shows the keyboard first, then gives the field focus so typing goes into it.
     */
    private void focusSearchInput() {
        showKeyboard();
        binding.searchText.requestFocus();
    }

    private void shareDocument(View view) {
        OfficeApp.trackingEvent("share_office");
        if (uri != null) {

            try {
                OfficeApp.trackingEvent("SHARE");
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setAction(Intent.ACTION_SEND);
                intent.setType("application/octet-stream");

                intent.putExtra(Intent.EXTRA_STREAM, uri);
                startActivity(Intent.createChooser(intent, "Share Document"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void onPrintClick(View view) {
        Toast.makeText(this, "Print File", Toast.LENGTH_SHORT).show();
    }

    /**
     * Flips the stored theme flag and applies it everywhere at once: toolbar icon, the library's
     * rendering flag and the live view through changeModeView.
     */
    private void toggleDarkMode(View view) {

        if (!SharedPrefUtils.getBooleanData(this, "doctheme_pref")) {
            SharedPrefUtils.saveData(this, "doctheme_pref", (boolean) true);
            binding.imgDarkMode.setImageDrawable(getResources().getDrawable(R.drawable.office_brightness2));
            setNightModeThemeIcons(true);
            OfficeApp.trackingEvent("darkMode");
            Constant.f9435m = true;
            application.getMainControl().changeModeView(true);
        } else {
            SharedPrefUtils.saveData(this, "doctheme_pref", (boolean) false);
            binding.imgDarkMode.setImageDrawable(getResources().getDrawable(R.drawable.office_ic_round_dark_mode_24));
            setNightModeThemeIcons(false);
            OfficeApp.trackingEvent("lightMode");
            Constant.f9435m = false;
            application.getMainControl().changeModeView(false);
        }
    }


    /**
     * Byte 3 toggles the bottom panel and bytes 4 and 6 hide it; any other value is ignored.
     * Returning false leaves the event for other handlers.
     */
    private boolean onBottomSheetTouch(View view, MotionEvent motionEvent, MotionEvent motionEvent2, float velocityX, float velocityY, byte eventMethodType) {
        if (eventMethodType == 3) {
            toggleBottomNavigationVisibility();
        } else if (eventMethodType == 4 || eventMethodType == 6) {
            hideBottomNavigationView();
        }
        return false;
    }

    /**
     * Two-step clear: a tap on a non-empty field empties it, and a tap on an empty field also
     * closes the search row and hides the keyboard. The result navigation is hidden either way.
     */
    private void clearSearchText(View view) {
        if (binding.searchText.getText().toString().isEmpty()) {
            binding.lnlToolbar.setVisibility(View.VISIBLE);
            binding.rllSearch.setVisibility(View.GONE);
            hideKeyboard();
        }
        binding.searchText.setText("");
        binding.rllSearchResult.setVisibility(View.GONE);
    }

    private void closeSearchBar(View view) {
        binding.lnlToolbar.setVisibility(View.VISIBLE);
        binding.rllSearch.setVisibility(View.GONE);
        hideKeyboard();
    }

    private boolean onSearchEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // Only this one editor action code starts a search; other actions pass through unconsumed.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            search();
        }
        return false;
    }

    private boolean onSearchKeyAction(View view, int keyCode, KeyEvent keyEvent) {
        // Only the key-down Enter event searches, so one press does not search twice on its up
        // event.
        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
            search();
        }
        return false;
    }

    /**
     * While in landscape, the back icon first returns to portrait; only in portrait does it leave
     * the screen.
     */
    private void onBackOrPortraitClick(View view) {
        if (!isPortrait) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            isPortrait = true;
        } else {
            onBackPressed();
        }
    }


    private void onSearchBackClick(View view) {
        if (application != null) {
            application.findBackward();
        }
    }

    private void onSearchForwardClick(View view) {
        if (application != null) {
            application.findForward();
        }
    }

    /**
     * Requests the opposite of the last recorded orientation and records the new one, which
     * onBackOrPortraitClick reads.
     */
    private void rotateScreen(View view) {
        OfficeApp.trackingEvent("rotate_office");
        if (isPortrait) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            isPortrait = false;
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            isPortrait = true;
        }
    }

    private static void onGoToPageCancel(AlertDialog alertDialog, View view) {
        alertDialog.dismiss();
    }

    /**
     * Dismisses the dialog before checking the input, so bad input closes it too. Text is trimmed
     * and must be digits only; empty input shows a snackbar and other text is ignored. The number
     * is made zero-based: entering 12 sends 11 to gotoPageDoc for Word, gotoPagePPT for
     * Presentation, or showSheet for a spreadsheet, which takes it as a sheet index.
     */
    private void onGoToPageConfirm(AlertDialog alertDialog, EditText editText, Activity activity, View view) {
        alertDialog.dismiss();
        if (editText != null) {
            String trim = editText.getText().toString().toLowerCase().trim();
            if (TextUtils.isEmpty(trim)) {
                Snackbar.make(view, activity.getString(R.string.office_no_input), Snackbar.LENGTH_SHORT).show();
            } else if (TextUtils.isDigitsOnly(trim)) {
                try {
                    int parseInt = Integer.parseInt(trim) - 1;
                    if (application.getView() != null) {
                        if (application.getView() instanceof Word) {
                            application.gotoPageDoc(parseInt, filePath);
                        } else if (application.getView() instanceof Presentation) {
                            application.gotoPagePPT(parseInt);
                        } else if (application.getView() instanceof ExcelView) {
                            application.showSheet(parseInt);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // Waits until no draw happened during the last interval before building the thumbnails
    private void checkDrawState() {
        try {
            // Zero draws during the last interval means rendering has settled, so the last page is
            // restored and the thumbnail strip is built. Otherwise the counter is reset and
            // another check is posted. For example, 3 draws cause a reset and a repost, and a
            // following quiet 100 ms builds the strip. Any exception is swallowed, and that also
            // ends the polling.
            if (drawCount == 0) {
                showLastOpenPage();
                renderThumbnailList();
                previewPageAdapter.setSelectedPos(pageNumber);
            } else {
                resetDrawCount();
                startCheckingDraw();
            }
        } catch (Exception ignored) {
        }
    }

    private void renderThumbnailList() {
        // The check is needed because this runs from a delayed callback that can fire after the
        // activity has finished.
        if (!isFinishing() && !isDestroyed()) {
            // The strip is created once per settled check and shows thumbnails of the whole file
            // in horizontal order.
            previewPageAdapter = new OfficePreviewPageAdapter(this, new File(filePath), application, this::gotoThumbnailPage);
            rcvPreview.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            rcvPreview.scheduleLayoutAnimation();
            rcvPreview.setAdapter(previewPageAdapter);
        }
    }

    private void resetDrawCount() {
        drawCount = 0;
    }

    public static Unit gotoThumbnailPage(OfficeViewerActivity officeViewerActivity, Integer num) {
        return officeViewerActivity.gotoThumbnailPage(num);
    }

    public static void countDraw(OfficeViewerActivity officeViewerActivity) {
        officeViewerActivity.countDraw();
    }

    public static void onFindPrevClick(OfficeViewerActivity officeViewerActivity, View view) {
        officeViewerActivity.onFindPrevClick(view);
    }

    public static void clearSearchText(OfficeViewerActivity officeViewerActivity, View view) {
        officeViewerActivity.clearSearchText(view);
    }

    public static void onFindNextClick(OfficeViewerActivity officeViewerActivity, View view) {
        officeViewerActivity.onFindNextClick(view);
    }

    public static void focusSearchInput(OfficeViewerActivity officeViewerActivity) {
        officeViewerActivity.focusSearchInput();
    }

    public static void rotateScreen(OfficeViewerActivity officeViewerActivity, View view) {
        officeViewerActivity.rotateScreen(view);
    }

    /**
     * Empty input shows a prompt. A match shows the result navigation and hides the keyboard. No
     * match hides that navigation and shows a not-found toast.
     */
    private void search() {
        String searchText = hashing.HashCombiner.textOf(binding.searchText);
        if (!searchText.isEmpty()) {
            boolean found = application.find(searchText);
            if (found) {
                binding.rllSearchResult.setVisibility(View.VISIBLE);
                hideKeyboard();
            } else {
                binding.rllSearchResult.setVisibility(View.GONE);

                Toast.makeText(this, getResources().getString(R.string.office_content_not_found), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, getResources().getString(R.string.office_enter_text_to_search), Toast.LENGTH_SHORT).show();
        }
    }



    /**
     * Reverses hideBottomNavigationView: the panel slides back to its resting position and the app
     * bar expands.
     */
    private void showBottomNavigationView() {
        isBottomNavigationHidden = false;
        binding.rllPreview.animate().translationY(0).setDuration(100);
        binding.mainAppbar.setExpanded(true,true);
    }

    private void showKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.toggleSoftInput(2, 1);
        }
    }

    /**
     * A value of 0 means no page to restore, so the document stays where it opened; failed jumps
     * are ignored.
     */
    private void showLastOpenPage() {
        try {
            if (pageNumber > 0) {
                application.gotoPageDoc(pageNumber, filePath);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Posts the next check on handler, so setupScrollHandle must have created handler before the
     * first call.
     */
    private void startCheckingDraw() {
        handler.postDelayed(new ViewerDelayedStep(this, 0), CHECK_INTERVAL);
    }


    /**
     * Always returns true, so a caller can treat the touch as handled.
     */
    private boolean toggleBottomNavigationVisibility() {
        if (isBottomNavigationHidden) {

            showBottomNavigationView();

        } else {

            hideBottomNavigationView();

        }
        return true;
    }


    private void startCounting() {

    }


    @Override
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        setUpView(bundle);
    }




    @Override
    public void onDestroy() {
        super.onDestroy();


    }

    /**
     * Hides the status and navigation bars with immersive flags and the window's fullscreen flag.
     * From Android P it also lets the layout extend past the window limits before handing the
     * attributes on.
     */
    public void putFullScreen() {
        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        decorView.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            display.CutoutHelper.setCutoutMode(lp, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
        }
    }

    /**
     * Sets only the toolbar icon to match the given theme state; document rendering is unchanged.
     */
    public void setNightModeThemeIcons(boolean darkModeStatus) {
        getResources();
        if (darkModeStatus) {
            binding.imgDarkMode.setImageResource(R.drawable.office_brightness2);
        } else {
            binding.imgDarkMode.setImageResource(R.drawable.office_ic_round_dark_mode_24);
        }
    }

    /**
     * Order matters: the layout is set first so the views exist, initView then creates the
     * Application and opens the file, and only then are listeners attached, including the touch
     * listener on application. Each click listener is the same observer class with a different
     * integer choosing its action.
     */
    public void setUpView(Bundle bundle) {
        binding = OfficeActivityOfficeBinding.inflate(getLayoutInflater());
        View root = binding.getRoot();
        setContentView(root);
        putFullScreen();

        window = getWindow();
        fromHome = getIntent().getBooleanExtra("fromHome", false);

        initView();

        binding.imgSearch.setOnClickListener(new ViewerButtonClickListener(this, 0));
        binding.cancelSearch.setOnClickListener(new ViewerButtonClickListener(this, 3));
        binding.imgBackSearch.setOnClickListener(new ViewerButtonClickListener(this, 4));
        binding.searchText.setOnEditorActionListener((view, actionId, keyEvent) -> onSearchEditorAction(view, actionId, keyEvent));
        binding.searchText.setOnKeyListener((view, keyCode, keyEvent) -> onSearchKeyAction(view, keyCode, keyEvent));
        binding.imgIconBack.setOnClickListener(new ViewerButtonClickListener(this, 6));
        binding.searchBack.setOnClickListener(new ViewerButtonClickListener(this, 7));
        binding.searchForward.setOnClickListener(new ViewerButtonClickListener(this, 8));
        binding.imgRotate.setOnClickListener(new ViewerButtonClickListener(this, 9));
        binding.lnlShare.setOnClickListener(new ViewerButtonClickListener(this, 10));
        binding.imgPrint.setOnClickListener(new ViewerButtonClickListener(this, 1));
        initBrightNess();
        setNightModeThemeIcons(SharedPrefUtils.getBooleanData(this, "doctheme_pref"));
        binding.imgDarkMode.setOnClickListener(new ViewerButtonClickListener(this, 2));
        application.addTouchEventListener(new ViewerEngineListener(this));


    }

    /**
     * Builds the numeric page dialog without a parent layout and shows it at once; the transparent
     * window background lets the layout's own background show. Cancel dismisses through
     * DismissClickListener, and the confirm button gets this activity, the dialog, the field and
     * the host activity.
     */
    public void showGoToPageDialog(Activity activity) {
        LinearLayout inflate = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.office_only_integers_input_layout_main, (ViewGroup) null);
        EditText editText = inflate.findViewById(R.id.editText);
        View btnCancel = inflate.findViewById(R.id.btnCancel);
        View btnGoTo = inflate.findViewById(R.id.btnGoTo);
        editText.setHint("Enter page number");
        AlertDialog create = new AlertDialog.Builder(activity)
                .setView(inflate).show();
        create.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        btnCancel.setOnClickListener(new DialogDismissListener(create, 19));

        btnGoTo.setOnClickListener(new  GoToPageClickListener(2,this,create,editText,activity));
    }



}
