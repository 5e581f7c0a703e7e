/*
 * Glide factory that returns a fresh PdfThumbModelLoader on each build call; the loader holds no
 * state, so teardown has nothing to release.
 */
package com.briteto.utils.glide.pdfthumb;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

public class PdfThumbModelLoaderFactory implements ModelLoaderFactory<PdfThumbModel, Bitmap> {
    @NonNull
    @Override
    public ModelLoader<PdfThumbModel, Bitmap> build(@NonNull MultiModelLoaderFactory factory) {
        return new PdfThumbModelLoader();
    }

    @Override
    public void teardown() {
    }
}
