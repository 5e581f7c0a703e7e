// Stand-in for SimpleCropView (com.isseiaoki.simplecropview), which no registry serves: an image view
// with a crop frame, loading from and cropping to bitmaps with the calls the app makes.
package com.isseiaoki.simplecropview.callback;

/** Told when an image has been loaded into the view. */
public interface LoadCallback extends Callback {
    void onSuccess();
}
