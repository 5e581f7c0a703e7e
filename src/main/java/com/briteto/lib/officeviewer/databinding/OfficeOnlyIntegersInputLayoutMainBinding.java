/*
 * Binds the office_only_integers_input_layout_main layout, whose root is a LinearLayout, to four
 * final fields: three TextViews and one RichEditText. inflate builds the tree, adds it to the
 * parent only when asked, and passes it to bind. bind looks up each child id in a fixed order and
 * throws on the first one missing, so an instance always has all four views.
 */
package com.briteto.lib.officeviewer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.briteto.lib.officeviewer.R;
import com.ornach.richtext.RichEditText;

public final class OfficeOnlyIntegersInputLayoutMainBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView btnCancel;

    @NonNull
    public final TextView btnGoTo;

    /**
     * The RichEditText class comes from the com.ornach.richtext library. The layout must create
     * that class, or a subclass, for the editText id, or the assignment in bind fails with
     * ClassCastException.
     */
    @NonNull
    public final RichEditText editText;

    @NonNull
    public final TextView fontFamily;

    private OfficeOnlyIntegersInputLayoutMainBinding(@NonNull LinearLayout rootView, @NonNull TextView btnCancel,
            @NonNull TextView btnGoTo, @NonNull RichEditText editText, @NonNull TextView fontFamily) {
        this.rootView = rootView;
        this.btnCancel = btnCancel;
        this.btnGoTo = btnGoTo;
        this.editText = editText;
        this.fontFamily = fontFamily;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static OfficeOnlyIntegersInputLayoutMainBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static OfficeOnlyIntegersInputLayoutMainBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with false returns this layout's LinearLayout root even when a parent is
        // given. That root is what bind casts and searches; addView then does the attaching.
        View root = inflater.inflate(R.layout.office_only_integers_input_layout_main, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static OfficeOnlyIntegersInputLayoutMainBinding bind(@NonNull View rootView) {
        // The body of this method is generated in a way you would not otherwise write.
        int id;
        missingId: {
            // id is updated before each lookup so that a null result leaves the failing id in
            // place. For example, with btnCancel present and btnGoTo absent, the message names
            // btnGoTo.
            id = R.id.btnCancel;
            TextView btnCancel = ViewBindings.findChildViewById(rootView, id);
            if (btnCancel == null) {
                break missingId;
            }

            id = R.id.btnGoTo;
            TextView btnGoTo = ViewBindings.findChildViewById(rootView, id);
            if (btnGoTo == null) {
                break missingId;
            }

            id = R.id.editText;
            RichEditText editText = ViewBindings.findChildViewById(rootView, id);
            if (editText == null) {
                break missingId;
            }

            id = R.id.font_family;
            TextView fontFamily = ViewBindings.findChildViewById(rootView, id);
            if (fontFamily == null) {
                break missingId;
            }

            // The root is cast to LinearLayout only after all four children are found. btnCancel,
            // btnGoTo and fontFamily are all TextViews, so their argument order must match the
            // constructor's.
            return new OfficeOnlyIntegersInputLayoutMainBinding((LinearLayout) rootView, btnCancel, btnGoTo, editText,
                    fontFamily);
        }
        // getResourceName gives the readable name of the failing id. The NullPointerException
        // carrying it is unchecked and reaches whoever called inflate or bind.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
