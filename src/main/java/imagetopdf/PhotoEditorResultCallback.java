/*
 * Receives a list of Uris as an activity result and opens PhotoEditorWBActivity on them. Each Uri
 * becomes a PageInfo with no filter, and the editor is started for a result with request code
 * 2044.
 */
package imagetopdf;

import android.content.Intent;
import android.net.Uri;

import com.synedor.documentreader.wordoffice.scan.PhotoEditorWBActivity;
import com.synedor.documentreader.wordoffice.scan.imagetopdf.ImageToPDFActivity;
import com.briteto.pdfreader.photoeditor.data.PageInfo;

import activityresult.ResultCallback;

import photoeditor.data.FilterType;

import java.util.ArrayList;
import java.util.List;

public final class PhotoEditorResultCallback implements ResultCallback {
    public final ImageToPDFActivity activity;

    public PhotoEditorResultCallback(ImageToPDFActivity imageToPDFActivity) {
        this.activity = imageToPDFActivity;
    }

    @Override // app.callback.ResultCallback
    public void onResult(Object obj) {
        List<Uri> list = (List<Uri>) obj;
        ImageToPDFActivity activity = this.activity;
        activity.getClass();
        // An empty list starts nothing.
        if (list.isEmpty()) {
            return;
        }
        ArrayList arrayList2 = new ArrayList();
        for (Uri uri : list) {

            // The second PageInfo argument is left null for every page.
            arrayList2.add(new PageInfo(uri, null, FilterType.NONE));
        }
        // The pages travel under the "extra_pages" key as a parcelable list, so PageInfo must be
        // Parcelable.
        Intent putExtra = new Intent(activity, PhotoEditorWBActivity.class).putParcelableArrayListExtra("extra_pages", new ArrayList(arrayList2));
        // The activity's result handling must match request code 2044 to receive the edited pages.
        activity.startActivityForResult(putExtra, 2044);
    }
}
