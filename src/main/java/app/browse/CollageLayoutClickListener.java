/*
 * Each click switches the collage screen to one preset grid. It first passes the previously
 * selected option and the clicked tile to the activity's selectOption. It then writes image count,
 * rows, columns and layout type onto the activity's collage controller and calls applyLayout. The
 * kind is fixed at construction and picks the preset, so one listener instance serves one tile.
 */
package app.browse;

import android.view.View;
import android.widget.LinearLayout;

import com.synedor.documentreader.wordoffice.CollagePDFActivity;

import app.ui.image.DocumentSaver;

/**
 * Collage layout tiles: each kind marks the clicked tile as selected and
 * applies its grid to the collage controller.
 */
public final class CollageLayoutClickListener implements View.OnClickListener {

    /**
     * Preset index: 0 through 6 select the listed grids, and any other value, negative included,
     * falls to the default preset.
     */
    public final int kind;
    public final CollagePDFActivity activity;

    public CollageLayoutClickListener(CollagePDFActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }


    @Override
    public final void onClick(View it) {
        switch (kind) {
            case 0: {
                CollagePDFActivity activity = this.activity;
                // The clicked view is cast to LinearLayout, so a tile of any other view type makes
                // the click throw ClassCastException.
                activity.selectOption(activity.selectedOption, (LinearLayout) it);
                DocumentSaver controller = activity.collageController;
                controller.imageCount = 1;
                controller.rows = 1;
                controller.columns = 1;
                controller.layoutType = 0;
                // applyLayout is called only after all four controller fields are written, so the
                // controller holds the full new preset, not a mix of old and new values, when it
                // runs.
                controller.applyLayout();
                break;
            }
            case 1: {
                CollagePDFActivity activity2 = this.activity;
                activity2.selectOption(activity2.selectedOption, (LinearLayout) it);
                DocumentSaver controller2 = activity2.collageController;
                // Two images side by side: 1 row times 2 columns gives exactly 2 cells, with
                // layout type 2.
                controller2.imageCount = 2;
                controller2.rows = 1;
                controller2.columns = 2;
                controller2.layoutType = 2;
                controller2.applyLayout();
                break;
            }
            case 2: {
                CollagePDFActivity activity3 = this.activity;
                activity3.selectOption(activity3.selectedOption, (LinearLayout) it);
                DocumentSaver controller3 = activity3.collageController;
                // Two images on a 2 by 2 grid: 4 cells for 2 images, with layout type 0.
                controller3.imageCount = 2;
                controller3.rows = 2;
                controller3.columns = 2;
                controller3.layoutType = 0;
                controller3.applyLayout();
                break;
            }
            case 3: {
                CollagePDFActivity activity4 = this.activity;
                activity4.selectOption(activity4.selectedOption, (LinearLayout) it);
                DocumentSaver controller4 = activity4.collageController;
                controller4.imageCount = 4;
                controller4.rows = 2;
                controller4.columns = 2;
                controller4.layoutType = 2;
                controller4.applyLayout();
                break;
            }
            case 4: {
                CollagePDFActivity activity5 = this.activity;
                activity5.selectOption(activity5.selectedOption, (LinearLayout) it);
                DocumentSaver controller5 = activity5.collageController;
                // Six images on 3 rows by 2 columns with layout type 0; kind 5 swaps this to 2
                // rows by 3 columns with type 2.
                controller5.imageCount = 6;
                controller5.rows = 3;
                controller5.columns = 2;
                controller5.layoutType = 0;
                controller5.applyLayout();
                break;
            }
            case 5: {
                CollagePDFActivity activity6 = this.activity;
                activity6.selectOption(activity6.selectedOption, (LinearLayout) it);
                DocumentSaver controller6 = activity6.collageController;
                controller6.imageCount = 6;
                controller6.rows = 2;
                controller6.columns = 3;
                controller6.layoutType = 2;
                controller6.applyLayout();
                break;
            }
            case 6: {
                CollagePDFActivity activity7 = this.activity;
                activity7.selectOption(activity7.selectedOption, (LinearLayout) it);
                DocumentSaver controller7 = activity7.collageController;
                // Nine images on 3 by 3, so the image count equals the cell count.
                controller7.imageCount = 9;
                controller7.rows = 3;
                controller7.columns = 3;
                controller7.layoutType = 2;
                controller7.applyLayout();
                break;
            }
            default: {
                CollagePDFActivity activity8 = this.activity;
                activity8.selectOption(activity8.selectedOption, (LinearLayout) it);
                DocumentSaver controller8 = activity8.collageController;
                // Fallback preset: 8 images on 5 rows by 7 columns, which is 35 cells, with layout
                // type 2.
                controller8.imageCount = 8;
                controller8.rows = 5;
                controller8.columns = 7;
                controller8.layoutType = 2;
                controller8.applyLayout();
                break;
            }
        }
    }
}
