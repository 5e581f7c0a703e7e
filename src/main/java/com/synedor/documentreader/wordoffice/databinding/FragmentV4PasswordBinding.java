/*
 * Binds R.layout.fragment_v4_password to six required children: cancel and save Buttons, title and
 * info TextViews, the password EditText and a visibility-toggle ImageView. The root must be a
 * LinearLayout. inflate creates the view and calls bind. bind checks each child in a fixed order
 * and fails fast on the first gap, so a constructed instance never has a null field. The binding
 * only holds the views and attaches no listeners or behavior.
 */
package com.synedor.documentreader.wordoffice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.synedor.documentreader.wordoffice.R;

public final class FragmentV4PasswordBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final Button cancelButton;

    @NonNull
    public final TextView infoTextView;

    @NonNull
    public final EditText passwordEditText;

    @NonNull
    public final Button saveButton;

    @NonNull
    public final TextView titleTextView;

    @NonNull
    public final ImageView togglePasswordVisibility;

    private FragmentV4PasswordBinding(@NonNull LinearLayout rootView, @NonNull Button cancelButton, @NonNull TextView infoTextView, @NonNull EditText passwordEditText, @NonNull Button saveButton, @NonNull TextView titleTextView, @NonNull ImageView togglePasswordVisibility) {
        this.rootView = rootView;
        this.cancelButton = cancelButton;
        this.infoTextView = infoTextView;
        this.passwordEditText = passwordEditText;
        this.saveButton = saveButton;
        this.titleTextView = titleTextView;
        this.togglePasswordVisibility = togglePasswordVisibility;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return this.rootView;
    }

    @NonNull
    public static FragmentV4PasswordBinding inflate(@NonNull LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    @NonNull
    public static FragmentV4PasswordBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean attachToParent) {
        // The parent, if given, only shapes the layout params here. Attaching is left to addView,
        // so attachToParent set to true needs a non-null viewGroup.
        View vInflate = layoutInflater.inflate(R.layout.fragment_v4_password, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(vInflate);
        }
        return bind(vInflate);
    }

    @NonNull
    public static FragmentV4PasswordBinding bind(@NonNull View rootView) {
        // The six lookups are nested so that each one runs only after the previous one succeeds.
        // If cancelButton, infoTextView and passwordEditText are found but saveButton is not, i
        // ends as R.id.saveButton and titleTextView and togglePasswordVisibility are skipped.
        int i = R.id.cancelButton;
        Button cancelButton = ViewBindings.findChildViewById(rootView, i);
        if (cancelButton != null) {
            i = R.id.infoTextView;
            TextView infoTextView = ViewBindings.findChildViewById(rootView, i);
            if (infoTextView != null) {
                i = R.id.passwordEditText;
                // findChildViewById returns the view typed as the EditText declared here, so a
                // view with this id of another type would fail at this assignment.
                EditText passwordEditText = ViewBindings.findChildViewById(rootView, i);
                if (passwordEditText != null) {
                    i = R.id.saveButton;
                    Button saveButton = ViewBindings.findChildViewById(rootView, i);
                    if (saveButton != null) {
                        i = R.id.titleTextView;
                        TextView titleTextView = ViewBindings.findChildViewById(rootView, i);
                        if (titleTextView != null) {
                            i = R.id.togglePasswordVisibility;
                            ImageView togglePasswordVisibility = ViewBindings.findChildViewById(rootView, i);
                            if (togglePasswordVisibility != null) {
                                // All six views were found. The root cast to LinearLayout throws
                                // ClassCastException if the layout's root is another type.
                                return new FragmentV4PasswordBinding((LinearLayout) rootView, cancelButton, infoTextView, passwordEditText, saveButton, titleTextView, togglePasswordVisibility);
                            }
                        }
                    }
                }
            }
        }
        // Only one id is reported per failure. If several views are missing, fixing the named one
        // will reveal the next one on a later call.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(i)));
    }
}
