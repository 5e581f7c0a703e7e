package imagetopdf;

import android.view.View;
import android.widget.Toast;

import com.synedor.documentreader.wordoffice.R;
import com.synedor.documentreader.wordoffice.scan.imagetopdf.ImageToPDFActivity;

import java.util.ArrayList;

/**
 * Maps action codes to activity operations. Codes 1 and 5 pick images, 3 and 4 open the collage, 2
 * opens the camera, and 0 and any other value open the convert options.
 */
public final class ToolbarClickListener implements View.OnClickListener {
    public final int action;
    public final ImageToPDFActivity activity;

    public ToolbarClickListener(ImageToPDFActivity imageToPDFActivity, int i) {
        this.action = i;
        this.activity = imageToPDFActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        int i = this.action;
        ImageToPDFActivity imageToPDFActivity = this.activity;
        switch (i) {
            case 0:
                ArrayList<ImageItem> arrayList = ImageToPDFActivity.images;
                imageToPDFActivity.getClass();
                // With no images, a long toast appears instead of the options sheet.
                int i2 = ImageToPDFActivity.images.size() < 1 ? 1 : 0;
                if (i2 != 0) {
                    Toast.makeText(imageToPDFActivity, R.string.add_at_least_one_image, Toast.LENGTH_LONG).show();
                    return;
                } else {
                    // Passes the shared static list, so the sheet sees later changes to it. The
                    // tag "convertPDFOption" names the fragment in the manager.
                    new imagetopdf.ConvertOptionsDialog(ImageToPDFActivity.images, imageToPDFActivity).show(imageToPDFActivity.getSupportFragmentManager(), "convertPDFOption");
                    return;
                }
            case 1:
                ArrayList<ImageItem> arrayList3 = ImageToPDFActivity.images;
                imageToPDFActivity.pickImages();
                return;
            case 2:
                ArrayList<ImageItem> arrayList4 = ImageToPDFActivity.images;
                imageToPDFActivity.openCamera();
                return;
            case 3:
                ArrayList<ImageItem> arrayList5 = ImageToPDFActivity.images;
                imageToPDFActivity.openCollage();
                return;
            case 4:
                ArrayList<ImageItem> arrayList6 = ImageToPDFActivity.images;
                imageToPDFActivity.openCollage();
                return;
            case 5:
                ArrayList<ImageItem> arrayList7 = ImageToPDFActivity.images;
                imageToPDFActivity.pickImages();
                return;
            default:
                ArrayList<ImageItem> arrayList8 = ImageToPDFActivity.images;
                imageToPDFActivity.getClass();
                int i3 = ImageToPDFActivity.images.size() < 1 ? 1 : 0;
                if (i3 != 0) {
                    Toast.makeText(imageToPDFActivity, R.string.add_at_least_one_image, Toast.LENGTH_LONG).show();
                    return;
                } else {
                    new imagetopdf.ConvertOptionsDialog(ImageToPDFActivity.images, imageToPDFActivity).show(imageToPDFActivity.getSupportFragmentManager(), "convertPDFOption");
                    return;
                }
        }
    }
}
