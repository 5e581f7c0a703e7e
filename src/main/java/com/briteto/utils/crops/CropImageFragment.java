/*
 * A fragment that shows an image from a Uri in a crop view and lets the user rotate it and submit
 * a crop. The Uri and crop mode travel in the argument bundle built by newInstance and are read
 * back in onAttach, so the fragment must be created through newInstance. The host registers a
 * CropListener with setCropListener. On submit, onStartCrop fires first; after a short delay the
 * crop runs and onCrop receives the bitmap, or null on error. The toolbar's back button pops the
 * activity's back stack.
 */
package com.briteto.utils.crops;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.synedor.documentreader.wordoffice.R;
import com.synedor.documentreader.wordoffice.common.App;
import com.synedor.documentreader.wordoffice.databinding.FragmentToolsCropImageBinding;
import com.briteto.tracking.TrackingManager;
import com.isseiaoki.simplecropview.CropImageView;
import com.isseiaoki.simplecropview.callback.CropCallback;
import com.ixronia.base.ui.utils.ScreenUtils;

public class CropImageFragment extends Fragment {

    private FragmentToolsCropImageBinding binding;

    private static final String KEY_URI = "KEY_URI";
    private static final String KEY_CROP_MODE = "KEY_CROP_MODE";
    /**
     * Set by the host and may stay null, so every call through it is guarded.
     */
    private CropListener mCropListener;
    private Uri mUri;
    private CropImageView.CropMode mCropMode;
    private boolean mCropPending;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // requireArguments throws if the fragment was built without arguments; both values are
        // read here, before onViewCreated uses them.
        mUri = requireArguments().getParcelable(KEY_URI);
        mCropMode = (CropImageView.CropMode) requireArguments().getSerializable(KEY_CROP_MODE);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        App.trackingEvent("fragment_crop_image");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = FragmentToolsCropImageBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Logs a feature-end event, then pops the top entry of the activity's fragment back stack.
        binding.toolbar.setNavigationOnClickListener(v -> {
            TrackingManager.logEventFeatureEnd("edit_PDF", "add_image", "not_understand");

            requireActivity().getSupportFragmentManager().popBackStack();
        });

        binding.toolbar.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == R.id.menu_rotate_cw) {
                App.trackingEvent("f_crop_image__click_rotate_cw");

                binding.cropImageView.rotateImage(CropImageView.RotateDegrees.ROTATE_90D);
                return true;
            } else if (item.getItemId() == R.id.menu_submit) {
                App.trackingEvent("f_crop_image__click_submit");

                startCrop();
                return true;
            }

            // Returning false leaves any other menu item unhandled here.
            return false;
        });

        binding.cropImageView.setCropMode(mCropMode);

        // In CUSTOM mode the frame ratio follows the screen size; for example, a 1080x2340 screen
        // gives a 1080:2340 frame.
        if (mCropMode == CropImageView.CropMode.CUSTOM) {
            final int screenWidth = ScreenUtils.getScreenWidth(requireContext());
            final int screenHeight = ScreenUtils.getScreenHeight(requireContext());
            binding.cropImageView.setCustomRatio(screenWidth, screenHeight);
        }

        // Loads the same Uri that startCrop later crops.
        binding.cropImageView.load(mUri).execute(null);
    }

    @NonNull
    public static CropImageFragment newInstance(Uri uri) {
        // Defaults the crop mode to CUSTOM.
        return newInstance(uri, CropImageView.CropMode.CUSTOM);
    }

    private void startCrop() {
        // Ignores repeated submit taps while a crop is pending or running, so onStartCrop is not
        // fired twice for one crop.
        if (mCropPending || binding.cropImageView.isCropping()) {
            return;
        }
        mCropPending = true;

        if (mCropListener != null) {
            mCropListener.onStartCrop();
        }

        // The crop starts 400 ms after onStartCrop is called, and the output is bounded to at most
        // 720 wide and 1280 high.
        binding.cropImageView
                .postDelayed(() -> binding.cropImageView
                        .crop(mUri)
                        .outputMaxWidth(720)
                        .outputMaxHeight(1280)
                        .execute(new CropCallback() {
                            @Override
                            public void onSuccess(Bitmap cropped) {
                                mCropPending = false;
                                // The result can arrive after the fragment has lost its context or
                                // is being removed; in that case it is dropped and the listener is
                                // not called.
                                if (getContext() == null || isRemoving()) {
                                    return;
                                }

                                if (mCropListener != null) {
                                    mCropListener.onCrop(cropped);
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                mCropPending = false;
                                if (getContext() == null || isRemoving()) {
                                    return;
                                }

                                // Errors reach the listener as onCrop(null), so null is the
                                // failure signal.
                                if (mCropListener != null) {
                                    mCropListener.onCrop(null);
                                }
                            }
                        }), 400);
    }

    public void setCropListener(CropListener cropListener) {
        this.mCropListener = cropListener;
    }

    @NonNull
    public static CropImageFragment newInstance(Uri uri, CropImageView.CropMode cropMode) {
        Bundle args = new Bundle();
        args.putParcelable(KEY_URI, uri);
        args.putSerializable(KEY_CROP_MODE, cropMode);
        CropImageFragment fragment = new CropImageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public interface CropListener {

        void onStartCrop();

        /**
         * Receives the cropped bitmap, or null when cropping failed.
         */
        void onCrop(@Nullable Bitmap bitmap);
    }
}
