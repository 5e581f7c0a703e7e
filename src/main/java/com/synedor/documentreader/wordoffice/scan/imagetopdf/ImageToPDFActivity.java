/*
 * Collects images in a three-column grid that can be reordered and sorted, and passes them on for
 * PDF or collage creation. The static images list backs ImageGridAdapter. Images come from the
 * launch intent, the visual media picker, the scanner (request 1) and page results (142 and 2044),
 * and addImage appends them and notifies the adapter. Menu choices sort the adapter's list in
 * place with a stored comparator and direction. onPdfGenerated resets the progress dialog and
 * either opens the finished PDF or reports failure. The edited_pages cache folder is deleted when
 * the activity is destroyed.
 */
package com.synedor.documentreader.wordoffice.scan.imagetopdf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.ext.SdkExtensions;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.synedor.documentreader.wordoffice.CollagePDFActivity;
import com.synedor.documentreader.wordoffice.R;
import com.synedor.documentreader.wordoffice.scan.ScannerActivity;
import com.briteto.PDFViewEditorActivity;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.datepicker.n_2;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;

import app.back.BackPressHandler;
import app.back.EdgeToEdgeHelper;

import app.browse.BaseViewModelActivity;

import app.pages.PageSpacingDecoration;

import app.viewer.adapter.ViewerActionHandler;

import app.viewmodel.ApplicationViewModelFactory;

import ads2.ActivityTracker;

import ui.InputViewHost;

import androidx.activity.result.contract.ActivityResultContracts;
import androidx.activity.result.PickVisualMediaRequest;

import kotlin.io.FilesKt;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import imagetopdf.ImageItem;
import imagetopdf.ToolbarClickListener;
import imagetopdf.PhotoEditorResultCallback;
import imagetopdf.NoOpScrollListener;
import imagetopdf.ImageTouchCallback;

import app.events.FilesChangedEvent;

import nortezo.ImageGridAdapter;

import insets.ApplyInsetsListener;


import app.yuv.PickedMediaUtils;

public class ImageToPDFActivity extends BaseViewModelActivity {
    /**
     * Set to true near the end of setupViews, once every listener is attached; onResume attaches
     * the banner only after that.
     */
    public boolean isLayoutReady;
    /**
     * Direction flipped by the ordering menu item; it is copied to PickedMediaUtils.sortDescending
     * before each sort.
     */
    public boolean sortDescending = false;
    public Toolbar toolbar;
    public MenuItem sortMenuItem;
    public RecyclerViewEmptySupport recyclerView;
    public ItemTouchHelper itemTouchHelper;
    public ImageGridAdapter adapter;
    /**
     * Static, so it is shared by every instance; setupViews assigns a new list before building the
     * adapter, and the adapter is given that list.
     */
    public static ArrayList images = new ArrayList<>();
    public Dialog progressDialog;
    public CircularProgressBar progressBar;
    public TextView progressText;
    /**
     * Passed to the PDF viewer as the "pdfPassword" extra only when it is non-null and non-empty.
     */
    public String pdfPassword;
    public FloatingActionButton fabAdd, collageFab, addFilesFab, addCameraFab;
    public FrameLayout bannerLayout;
    public ShimmerFrameLayout loadingView;
    public CardView collectionCard, addImageCard, imageToPdfCard;
    /**
     * Null until a sort option is picked; the ordering toggle then falls back to
     * SortComparator(18), the same one the modified sort uses.
     */
    public Comparator currentComparator = null;

    /**
     * Registered in a field initialiser because registerForActivityResult must run before the
     * activity reaches STARTED; picked items go to PhotoEditorResultCallback.onResult.
     */
    public final ActivityResultLauncher pickImagesLauncher = registerForActivityResult(new ActivityResultContracts.PickMultipleVisualMedia(), new PhotoEditorResultCallback(this)::onResult);
    /**
     * Index of the grid item an edit result should replace; while it is NO_POSITION, a result from
     * request 142 is appended as a new image instead.
     */
    public int selectedPosition = RecyclerView.NO_POSITION;
    public InputViewHost actionModeCallback;
    public ActionMode actionMode;
    @Override
    public final void setupViews() {
        // Passing the activity as lifecycle owner ties the back callback to its lifecycle.
        getOnBackPressedDispatcher().addCallback(this, new BackPressHandler(this, 8));

        EdgeToEdgeHelper.enable(this);

        View rootView = findViewById(R.id.main);
        ViewCompat.setOnApplyWindowInsetsListener(rootView, new ApplyInsetsListener());
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        setSupportActionBar(toolbar);
        collectionCard = findViewById(R.id.cvCollection);
        addImageCard = findViewById(R.id.cvAddImage);
        imageToPdfCard = findViewById(R.id.cvImageToPdf);

        loadingView = findViewById(R.id.loading_view);
        LinearLayout adContainer = findViewById(R.id.banner_root);

        // Replaced before the adapter is created, so the grid starts empty and never shows items
        // left by an earlier instance.
        images = new ArrayList<>();
        recyclerView = findViewById(R.id.recyclerView);
        View emptyView = findViewById(R.id.toDoEmptyView);
        recyclerView.setEmptyView(emptyView);

        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        // With no item animator, inserts, changes and moves are drawn without animation.
        recyclerView.setItemAnimator(null);
        // 6 dp converted to whole pixels for the gap between cells; for example, at density 3.0
        // this gives 18 px.
        int spacingInPixels = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics()));
        PageSpacingDecoration decoration = new PageSpacingDecoration();
        decoration.spacing = spacingInPixels;
        recyclerView.addItemDecoration(decoration);
        // Declares that adapter changes don't change the RecyclerView's own size, so item updates
        // don't request a full relayout.
        recyclerView.setHasFixedSize(true);
        FloatingActionButton floatingActionButton = findViewById(R.id.converttopdf);

        recyclerView.addOnScrollListener(new NoOpScrollListener());
        adapter = new ImageGridAdapter(images, this);
        recyclerView.setAdapter(adapter);
        adapter.setViewerActionHandler(new ViewerActionHandler(this));
        adapter.setItemClickListener(new PhotoEditorResultCallback(this));

        ImageTouchCallback callback = new ImageTouchCallback();
        callback.adapter = adapter;
        // Drag and swipe gestures are handled by ImageTouchCallback, which is given the adapter to
        // act on.
        itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
        addCameraFab = findViewById(R.id.addCameraFAB);
        addFilesFab = findViewById(R.id.addFilesFAB);
        LinearLayout parent = findViewById(R.id.parentfloatbutton);
        // The secondary add buttons start hidden, fully transparent and shifted down by their own
        // height.
        addCameraFab.setVisibility(View.GONE);
        addCameraFab.setTranslationY(addCameraFab.getHeight());
        addCameraFab.setAlpha(0.0f);

        addFilesFab.setVisibility(View.GONE);
        addFilesFab.setTranslationY(addFilesFab.getHeight());
        addFilesFab.setAlpha(0.0f);

        CoordinatorLayout relt = findViewById(R.id.myCoordinatorLayout);
        fabAdd = findViewById(R.id.fabadd);
        collageFab = findViewById(R.id.collageit);

        fabAdd.setOnClickListener(new n_2(this, 13));
        // Each button and card gets a ToolbarClickListener, and the integer code from 0 to 6 picks
        // which action it runs.
        addFilesFab.setOnClickListener(new ToolbarClickListener(this, 1));
        addCameraFab.setOnClickListener(new ToolbarClickListener(this, 2));
        collageFab.setOnClickListener(new ToolbarClickListener(this, 3));
        collectionCard.setOnClickListener(new ToolbarClickListener(this, 4));
        addImageCard.setOnClickListener(new ToolbarClickListener(this, 5));
        imageToPdfCard.setOnClickListener(new ToolbarClickListener(this, 6));
        isLayoutReady = true;
        floatingActionButton.setOnClickListener(new ToolbarClickListener(this, 0));

        Intent startingIntent = getIntent();
        // The branches are exclusive. An ActivityAction extra opens the picker or the camera and
        // skips the image extras, and "extra_image_paths" takes priority over "extra_uris".
        if (startingIntent.hasExtra("ActivityAction")) {
            String action = startingIntent.getStringExtra("ActivityAction");
            if (action.equals("FileSearch")) {
                pickImages();
            } else if (action.equals("CameraActivity")) {
                openCamera();
            }
        } else if (startingIntent.hasExtra("extra_image_paths")) {
            ArrayList<String> imagePaths = startingIntent.getStringArrayListExtra("extra_image_paths");
            if (imagePaths != null) {
                for (String path : imagePaths) {
                    File imageFile = new File(path);

                    Uri imageUri = null;
                    try {
                        // The FileProvider authority is the package name plus ".provider".
                        // getUriForFile throws for a file outside the provider's configured paths,
                        // and such a file is skipped rather than added.
                        imageUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", imageFile);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (imageUri != null) {
                        addImage(new ImageItem(this, imageUri));
                    }

                }
            }
        } else if (startingIntent.hasExtra("extra_uris")) {
            ArrayList<Uri> imageUris = startingIntent.getParcelableArrayListExtra("extra_uris");
            if (imageUris != null) {
                for (Uri uri : imageUris) {
                    addImage(new ImageItem(this, uri));
                }
            }
        }
        // The progress dialog is built once here: no title, not cancelable, with a transparent
        // background. onPdfGenerated dismisses it and sets it back to 0%.
        progressDialog = new Dialog(ImageToPDFActivity.this);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.progressdialog);
        progressDialog.setCancelable(false);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Copies the window's current attributes so that only width and height change when they
        // are written back below.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(progressDialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        progressBar = progressDialog.findViewById(R.id.circularProgressBar);
        progressText = progressDialog.findViewById(R.id.progressPercentage);
        progressDialog.getWindow().setAttributes(lp);
        actionModeCallback = new InputViewHost(this);
        bannerLayout = findViewById(R.id.banner);
        // Exceptions while attaching the banner are caught and logged, so an ad problem can't stop
        // the screen from opening.
        try {
            if (isLayoutReady) {
                loadingView.setVisibility(View.GONE);
                attachAdView(bannerLayout);
            } else {
                loadingView.setVisibility(View.GONE);
                attachAdView(bannerLayout);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final Class getViewModelClass() {
        return ApplicationViewModelFactory.class;
    }

    @Override
    public final int getLayoutId() {
        return R.layout.activity_image_to_pdf;
    }

    /**
     * With CAMERA granted, opens ScannerActivity for a single capture under request 1, which
     * onActivityResult handles. Otherwise it asks for the permission under code 1001, and
     * onRequestPermissionsResult then starts the same scanner on grant.
     */
    public final void openCamera() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            Intent cameraIntent = new Intent(this, ScannerActivity.class);
            cameraIntent.putExtra("EXTRA_CAPTURE_SINGLE_IMG_FOR_RESULT", true);
            startActivityForResult(cameraIntent, 1);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1001);
        }
    }

    /**
     * Appends, then notifies using the new last index; for example, with 4 images the new one is
     * inserted at index 4.
     */
    public final void addImage(ImageItem imageItem) {
        images.add(imageItem);
        adapter.notifyItemInserted(images.size() - 1);
    }

    /**
     * ActivityTracker.skipNextStart is set before leaving for the picker, as it is before opening
     * the app settings page.
     */
    public final void pickImages() {

        ActivityTracker.skipNextStart = true;
        int maxItems;


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && SdkExtensions.getExtensionVersion(Build.VERSION_CODES.R) >= 2)) {
            maxItems = MediaStore.getPickImagesMaxLimit();
        } else {
            maxItems = Integer.MAX_VALUE;
        }

        PickVisualMediaRequest.Builder request = new PickVisualMediaRequest.Builder();

        request.setMediaType(ActivityResultContracts.PickVisualMedia.ImageAndVideo.INSTANCE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && SdkExtensions.getExtensionVersion(Build.VERSION_CODES.R) >= 2)) {
            MediaStore.getPickImagesMaxLimit();
        }

        // This second setMediaType replaces the ImageAndVideo type set above, so the picker is
        // launched for images only.
        request.setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE);
        // maxItems is the system's limit, which PickMultipleVisualMedia() already applies.

        pickImagesLauncher.launch(request.build(), null);
    }

    /**
     * Does nothing once the activity is finishing. Otherwise the dialog is always reset first, and
     * a null or non-regular file returns silently with no toast, whatever the success flag says.
     */
    public final void onPdfGenerated(Boolean success, File file) {
        if (this.isFinishing()) {
            return;
        }
        progressDialog.dismiss();
        progressText.setText("0%");
        progressBar.setProgress(0);

        if (file == null || !file.isFile()) {
            return;
        }
        if (success) {
            Uri uri;
            try {
                uri = FileProvider.getUriForFile(this, getPackageName() + ".provider", file);
            } catch (Exception e) {
                e.printStackTrace();
                uri = Uri.fromFile(file);
            }
            // A FilesChangedEvent is posted on the default EventBus before the viewer opens, so
            // subscribers can pick up the new file.
            org.greenrobot.eventbus.EventBus.getDefault().post(new FilesChangedEvent());
            String filePath = file.getAbsolutePath();
            String password = pdfPassword;
            try {
                Intent intent = new Intent(this, PDFViewEditorActivity.class);
                // CLEAR_TOP with SINGLE_TOP reuses an existing viewer instance on the back stack
                // instead of stacking a new one. The read and write grants apply to the URI set as
                // data.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setData(uri);
                intent.putExtra("filePath", filePath);
                if (password != null && !password.isEmpty()) {
                    intent.putExtra("pdfPassword", password);
                }

                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // On failure the activity returns RESULT_CANCELED with an empty intent and closes.
            Toast.makeText(this, R.string.something_error, Toast.LENGTH_SHORT).show();
            setResult(Activity.RESULT_CANCELED, new Intent());
            finish();
        }
    }

    /**
     * Sorts the adapter's item list in place and redraws every cell. The cast expects getItems to
     * return an ArrayList of ImageItem.
     */
    public final void sortImages(Comparator image) {
        Collections.sort((ArrayList<ImageItem>) adapter.getItems(), image);
        adapter.notifyDataSetChanged();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 142 && resultCode == Activity.RESULT_OK) {
            List<Uri> editedPages;

            // From API 33 the typed overload of getParcelableArrayListExtra is used; older
            // versions use the untyped form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                editedPages = data != null ? data.getParcelableArrayListExtra("result_pages", Uri.class) : null;
            } else {
                editedPages = data != null ? data.getParcelableArrayListExtra("result_pages") : null;
            }

            // Only the first returned page is used here; an empty or missing list changes nothing.
            if (editedPages != null && !editedPages.isEmpty()) {
                Uri newUri = editedPages.get(0);

                if (selectedPosition != RecyclerView.NO_POSITION) {
                    ImageItem item = (ImageItem) images.get(selectedPosition);
                    item.uri = newUri;
                    adapter.notifyItemChanged(selectedPosition);
                } else {

                    addImage(new ImageItem(getApplicationContext(), newUri));
                }
            }
        }

        if (requestCode == 1) {
            // The scanner result may carry any mix of four extras, a single path, a single URI, a
            // URI list and a path list, and each one present is added in that order. Paths are
            // added only if the file exists.
            if (resultCode == RESULT_OK) {
                String imagePath = data.getStringExtra("extra_image_path");
                if (imagePath != null) {
                    File imageFile = new File(imagePath);
                    if (imageFile.exists()) {
                        Uri imageUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", imageFile);
                        addImage(new ImageItem(this, imageUri));
                    }
                }

                Uri uri = data.getParcelableExtra("extra_uri");
                if (uri != null) {
                    addImage(new ImageItem(this, uri));
                }

                ArrayList<Uri> uris = data.getParcelableArrayListExtra("extra_uris");
                if (uris != null) {
                    for (Uri imageUri : uris) {
                        addImage(new ImageItem(this, imageUri));
                    }
                }

                ArrayList<String> imagePaths = data.getStringArrayListExtra("extra_image_paths");
                if (imagePaths != null) {
                    for (String path : imagePaths) {
                        File imageFile = new File(path);
                        if (imageFile.exists()) {
                            Uri imageUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", imageFile);
                            addImage(new ImageItem(this, imageUri));
                        }
                    }
                }

            } else if (resultCode == RESULT_CANCELED) {
                // A cancelled scan whose result asks for "openCamera" starts the camera flow
                // again, including the permission check.
                if (data != null && data.getBooleanExtra("openCamera", false)) {
                    openCamera();
                }
            }
        }

        if (requestCode == 265 && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK, new Intent());
            finish();
        }

        if (requestCode == 2044 && resultCode == Activity.RESULT_OK) {
            List<Uri> pages;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                pages = data != null ? data.getParcelableArrayListExtra("result_pages", Uri.class) : null;
            } else {
                pages = data != null ? data.getParcelableArrayListExtra("result_pages") : null;
            }
            // Null entries in the returned page list are skipped.
            if (pages != null) for (Uri uri : pages) if (uri != null) addImage(new ImageItem(this, uri));
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_sort, menu);
        // The sort item is kept so each sort option can show its name as the item's title.
        sortMenuItem = menu.findItem(R.id.fileSort);
        return true;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Deletes the edited_pages folder under the cache directory, with all its contents, when
        // the activity is destroyed.
        File dir = new File(getCacheDir(), "edited_pages");
        if (dir.exists()) FilesKt.deleteRecursively(dir);
    }

    /**
     * Each sort option sets the menu title and stores its comparator so the direction toggle can
     * reapply it. The current direction is copied to PickedMediaUtils.sortDescending before every
     * sort.
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.nameSort) {
            sortMenuItem.setTitle(R.string.sort_name);
            // The number passed to SortComparator follows the menu choice: 20 for name, 19 for
            // size, 18 for modified.
            currentComparator = new androidx.viewpager.widget.SortComparator(20);
            PickedMediaUtils.sortDescending = sortDescending;
            sortImages(currentComparator);
            return true;
        } else if (item.getItemId() == R.id.sizeSort) {
            sortMenuItem.setTitle(R.string.sort_size);
            currentComparator = new androidx.viewpager.widget.SortComparator(19);
            PickedMediaUtils.sortDescending = sortDescending;
            sortImages(currentComparator);
            return true;
        } else if (item.getItemId() == R.id.modifiedSort) {
            sortMenuItem.setTitle(R.string.sort_modified);
            currentComparator = new androidx.viewpager.widget.SortComparator(18);
            PickedMediaUtils.sortDescending = sortDescending;
            sortImages(currentComparator);
            return true;
        } else if (item.getItemId() == R.id.ordering) {
            // Flips the direction and its arrow icon (up when descending) and sorts again. If no
            // sort was picked yet, comparator 18 is stored and used; for example, a first tap sets
            // sortDescending to true and sorts with comparator 18.
            sortDescending = !sortDescending;
            if (sortDescending) {
                item.setIcon(R.drawable.ic_keyboard_arrow_up_black_24dp);
            } else {
                item.setIcon(R.drawable.ic_keyboard_arrow_down_black_24dp);
            }
            if (currentComparator != null) {
                PickedMediaUtils.sortDescending = sortDescending;
                sortImages(currentComparator);
            } else {
                currentComparator = new androidx.viewpager.widget.SortComparator(18);
                PickedMediaUtils.sortDescending = sortDescending;
                sortImages(currentComparator);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 1001) {
            // An empty grantResults array, which comes from an interrupted request, counts as a
            // denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                Intent cameraIntent = new Intent(this, ScannerActivity.class);
                cameraIntent.putExtra("EXTRA_CAPTURE_SINGLE_IMG_FOR_RESULT", true);
                startActivityForResult(cameraIntent, 1);

            } else {

                // shouldShowRequestPermissionRationale returns false once the user has blocked
                // further prompts, and then the app's system settings page is opened instead. If
                // it returns true, nothing happens.
                if (!shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);
                    ActivityTracker.skipNextStart = true;
                    startActivity(intent);
                }
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        try {
            // The banner is attached again on every resume once setup has finished, hiding the
            // shimmer placeholder.
            if (isLayoutReady) {
                loadingView.setVisibility(View.GONE);
                attachAdView(bannerLayout);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // The toolbar's up arrow goes through the back dispatcher, so it takes the same path as
        // the system back button.
        getOnBackPressedDispatcher().onBackPressed();
        return true;
    }

    /**
     * At least one image is needed. The collage screen is started under request 265, and its
     * RESULT_OK closes this activity.
     */
    public final void openCollage() {
        if (images.size() < 1) {
            Toast.makeText(this, R.string.add_at_least_one_image, Toast.LENGTH_LONG).show();
            return;
        }
        Intent intent = new Intent(this, CollagePDFActivity.class);
        startActivityForResult(intent, 265);
    }

    /**
     * Static and given the activity. The action mode starts on the first toggle using
     * actionModeCallback. When the selected count drops to 0, the mode is finished. Otherwise the
     * title shows the count and invalidate refreshes the menu; for example, two selected items
     * give the title "2".
     */
    public static void toggleSelection(ImageToPDFActivity activity, int i) {
        if (activity.actionMode == null) {
            activity.actionMode = activity.startSupportActionMode(activity.actionModeCallback);
        }
        activity.adapter.toggleSelection(i);
        int count = activity.adapter.getSelectedItems().size();
        if (count == 0) {
            activity.actionMode.finish();
        } else {
            activity.actionMode.setTitle(String.valueOf(count));
            activity.actionMode.invalidate();
        }
    }
}
