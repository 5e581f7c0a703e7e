/*
 * Configures the app's Glide setup: modules declared in the manifest are ignored, and a loader
 * that turns PdfThumbModel requests into Bitmaps is added to the registry.
 */
package com.briteto.utils.glide;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.module.AppGlideModule;
import com.briteto.utils.glide.pdfthumb.PdfThumbModel;
import com.briteto.utils.glide.pdfthumb.PdfThumbModelLoaderFactory;

public class ApplicationGlideModule extends AppGlideModule {
    // ManifestParser 비활성화
    @Override
    public boolean isManifestParsingEnabled() {
        return false;
    }

    // PDF 썸네일 모델 로더 등록
    @Override
    public void registerComponents(@NonNull Context context, 
                                   @NonNull Glide glide, 
                                   @NonNull Registry registry) {
        // append places this loader after any already registered for the same model and resource
        // types.
        registry.append(PdfThumbModel.class, Bitmap.class, new PdfThumbModelLoaderFactory());
    }
}
