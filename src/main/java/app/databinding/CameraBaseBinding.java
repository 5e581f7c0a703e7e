/*
 * Holds typed, final references to the views of a camera screen so that code working with that
 * screen can reach them without id lookups. A concrete subclass finds the views, then passes them
 * to this constructor, which stores each one once. The root view goes up to ViewDataBinding with a
 * null second argument. Nothing here reads, changes or listens to the views.
 */
package app.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.tabs.TabLayout;
import com.ixronia.doc.scanner.view.DocumentCameraView;
import androidx.databinding.ViewDataBinding;

public abstract class CameraBaseBinding extends ViewDataBinding {

    public final FrameLayout bannerContainer;
    public final CardView cardThumbnail;
    public final DocumentCameraView cameraView;
    public final ProgressBar cameraStateProcessing;
    public final CoordinatorLayout clCameraRecentImages;
    public final LinearLayoutCompat llDone;
    public final LinearLayoutCompat llImportImage;
    public final AppCompatImageView ivCameraRecentImageView;
    public final AppCompatImageView ivCameraStateReady;
    public final AppCompatImageView ivClose;
    public final AppCompatImageView ivFlash;
    public final AppCompatImageView ivGrid;
    public final AppCompatImageView ivTakePicture;
    public final TabLayout tabLayout;
    public final AppCompatTextView tvCameraRecentText;

    /**
     * The parameter order does not follow the field declarations, and many parameters share a
     * type, so the compiler cannot catch a swap. The six image views map in order to recent image,
     * state-ready, close, flash, grid and take-picture. The two LinearLayoutCompat parameters map
     * to llDone and then llImportImage. A caller must pass its views in exactly this order.
     */
    public CameraBaseBinding(View view, FrameLayout frameLayout, ProgressBar progressBar, DocumentCameraView documentCameraView, CardView cardView, CoordinatorLayout coordinatorLayout, AppCompatImageView appCompatImageView, AppCompatImageView appCompatImageView2, AppCompatImageView appCompatImageView3, AppCompatImageView appCompatImageView4, AppCompatImageView appCompatImageView5, AppCompatImageView appCompatImageView6, LinearLayoutCompat linearLayoutCompat, LinearLayoutCompat linearLayoutCompat2, TabLayout tabLayout, AppCompatTextView appCompatTextView) {
        super(view, null);
        this.bannerContainer = frameLayout;
        this.cameraStateProcessing = progressBar;
        this.cameraView = documentCameraView;
        this.cardThumbnail = cardView;
        this.clCameraRecentImages = coordinatorLayout;
        this.ivCameraRecentImageView = appCompatImageView;
        this.ivCameraStateReady = appCompatImageView2;
        this.ivClose = appCompatImageView3;
        this.ivFlash = appCompatImageView4;
        this.ivGrid = appCompatImageView5;
        this.ivTakePicture = appCompatImageView6;
        this.llDone = linearLayoutCompat;
        this.llImportImage = linearLayoutCompat2;
        this.tabLayout = tabLayout;
        this.tvCameraRecentText = appCompatTextView;
    }
}
