// Stand-in for SimpleCropView (com.isseiaoki.simplecropview), which no registry serves: an image view
// with a crop frame, loading from and cropping to bitmaps with the calls the app makes.
package com.isseiaoki.simplecropview.callback;

import android.graphics.Bitmap;

/** Told the cropped bitmap. */
public interface CropCallback extends Callback {
    void onSuccess(Bitmap cropped);
}
