/*
 * Binds the item_v4_paint_font layout, a RelativeLayout root exposed as paintBg that holds a
 * single required TextView. bind casts the root, looks up textView by id, and either returns the
 * holder or throws naming the missing id. inflate always finishes through bind.
 */
package com.synedor.documentreader.wordoffice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.synedor.documentreader.wordoffice.R;

public final class ItemV4PaintFontBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final RelativeLayout paintBg;

    @NonNull
    public final TextView textView;

    private ItemV4PaintFontBinding(@NonNull RelativeLayout rootView,
            @NonNull RelativeLayout paintBg, @NonNull TextView textView) {
        this.rootView = rootView;
        this.paintBg = paintBg;
        this.textView = textView;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemV4PaintFontBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemV4PaintFontBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // As with the other layouts, parent only supplies layout params. Attachment, when
        // requested, happens afterward and requires a non-null parent.
        View root = inflater.inflate(R.layout.item_v4_paint_font, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemV4PaintFontBinding bind(@NonNull View rootView) {
        int id;
        // The root cast sits inside the labeled block but cannot trigger the break; only the
        // textView lookup can. A non-RelativeLayout root throws ClassCastException instead.
        missingId: {
            RelativeLayout paintBg = (RelativeLayout) rootView;

            id = R.id.textView;
            // textView is the only child looked up, so a break here always means R.id.textView was
            // absent.
            TextView textView = ViewBindings.findChildViewById(rootView, id);
            if (textView == null) {
                break missingId;
            }

            return new ItemV4PaintFontBinding((RelativeLayout) rootView, paintBg, textView);
        }
        // Converts the id into its resource name so the exception says which view the layout
        // lacks.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
