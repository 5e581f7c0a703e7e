package app.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.databinding.ViewDataBinding;

/**
 * The views of activity_image_to_pdf that its binding keeps: the app bar, the toolbar frame, the
 * header row, the banner container and the document name.
 */
public abstract class AddFilesLayoutBinding extends ViewDataBinding {
    public final View bindingComponent;
    public final View appbarLayout;
    public final FrameLayout toolbar;
    public final LinearLayout headerLayout;
    public final View bannerContainer;
    public final View pdfName;

    public AddFilesLayoutBinding(View view, View bindingComponent, View appbarLayout, FrameLayout toolbar, LinearLayout headerLayout, View bannerContainer, View pdfName) {
        super(null, view, 0);
        this.bindingComponent = bindingComponent;
        this.appbarLayout = appbarLayout;
        this.toolbar = toolbar;
        this.headerLayout = headerLayout;
        this.bannerContainer = bannerContainer;
        this.pdfName = pdfName;
    }
}
