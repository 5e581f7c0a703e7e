/*
 * Maps an action code to an ImageToPDFActivity operation. Code 0 and any code above 5 open the
 * convert options sheet on the static ImageToPDFActivity.images list, or show a toast when the
 * list is empty. Codes 1 and 5 pick images, 2 opens the camera, and 3 and 4 open the collage.
 */
package imagetopdf;

import android.view.View;
import android.widget.Toast;

import com.synedor.documentreader.wordoffice.R;
import com.synedor.documentreader.wordoffice.scan.imagetopdf.ImageToPDFActivity;

public final class ToolbarClickListener implements View.OnClickListener {
    public final int action;
    public final ImageToPDFActivity activity;

    public ToolbarClickListener(ImageToPDFActivity imageToPDFActivity, int i) {
        this.action = i;
        this.activity = imageToPDFActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        ImageToPDFActivity imageToPDFActivity = this.activity;
        switch (this.action) {
            case 0:
                imageToPDFActivity.getClass();
                // The check reads the static list, not an instance field, so every activity
                // instance shares it. A toast replaces the sheet when the list has no images.
                if (ImageToPDFActivity.images.size() < 1) {
                    Toast.makeText(imageToPDFActivity, R.string.add_at_least_one_image, Toast.LENGTH_LONG).show();
                    return;
                } else {
                    // The sheet gets the same static list and is shown under the fragment tag
                    // "convertPDFOption".
                    new imagetopdf.ConvertOptionsDialog(ImageToPDFActivity.images, imageToPDFActivity).show(imageToPDFActivity.getSupportFragmentManager(), "convertPDFOption");
                    return;
                }
            case 1:
                imageToPDFActivity.pickImages();
                return;
            case 2:
                imageToPDFActivity.openCamera();
                return;
            case 3:
                imageToPDFActivity.openCollage();
                return;
            case 4:
                imageToPDFActivity.openCollage();
                return;
            case 5:
                imageToPDFActivity.pickImages();
                return;
            // Any code outside 1 to 5, such as 6 or -1, falls here and behaves exactly like code
            // 0.
            default:
                imageToPDFActivity.getClass();
                if (ImageToPDFActivity.images.size() < 1) {
                    Toast.makeText(imageToPDFActivity, R.string.add_at_least_one_image, Toast.LENGTH_LONG).show();
                    return;
                } else {
                    new imagetopdf.ConvertOptionsDialog(ImageToPDFActivity.images, imageToPDFActivity).show(imageToPDFActivity.getSupportFragmentManager(), "convertPDFOption");
                    return;
                }
        }
    }
}
