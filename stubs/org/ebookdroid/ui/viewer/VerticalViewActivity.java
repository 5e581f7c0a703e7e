// Stand-in for the EBookDroid viewer engine (org.ebookdroid.ui.viewer), which no registry serves: the
// screen without the book renderer, so a subclass's hooks (back handling, banner) still run.
package org.ebookdroid.ui.viewer;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

/** The vertical-scroll book viewer screen. */
public class VerticalViewActivity extends AppCompatActivity {
    /** The screen's controller; subclasses reach it to close the screen. */
    public Object controller;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        controller = new ViewerActivityController(this);
        onLoadBanner(this);
    }

    /** Hook run once the screen is set up, to place a banner. */
    public void onLoadBanner(Activity activity) {
    }

    /** Hides the status bar, as the viewer reads full screen. */
    public void putFullScreen() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public void onBackPressed() {
        onBackPressedImpl();
    }

    /** Back press: closes the viewer. */
    public void onBackPressedImpl() {
        ((ViewerActivityController) controller).closeActivityFinal(null);
    }

    /** Back press after the last page: closes the viewer too. */
    public void onBackPressedFinishImpl() {
        ((ViewerActivityController) controller).closeActivityFinal(null);
    }
}
