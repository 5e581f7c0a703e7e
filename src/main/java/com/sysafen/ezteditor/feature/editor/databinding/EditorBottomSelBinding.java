package com.sysafen.ezteditor.feature.editor.databinding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;

import com.synedor.documentreader.wordoffice.R;

/**
 * Views of the editor_bottom_sel layout (the bottom bar shown over a text selection: cut, copy, bold/italic/underline and text colour), as EditorFragment wires their clicks;
 * included in editor_fragment under the id bottom_sel.
 */
public final class EditorBottomSelBinding implements ViewBinding {

    public final LinearLayout rootView;
    public final ImageButton btnCut;
    public final ImageButton btnCopy;
    public final ImageButton btnBold;
    public final ImageButton btnItalic;
    public final ImageButton btnUnderline;
    public final ImageButton btnColor;

    private EditorBottomSelBinding(LinearLayout rootView) {
        this.rootView = rootView;
        btnCut = EditorFragmentBinding.find(rootView, R.id.btn_cut);
        btnCopy = EditorFragmentBinding.find(rootView, R.id.btn_copy);
        btnBold = EditorFragmentBinding.find(rootView, R.id.btn_bold);
        btnItalic = EditorFragmentBinding.find(rootView, R.id.btn_italic);
        btnUnderline = EditorFragmentBinding.find(rootView, R.id.btn_underline);
        btnColor = EditorFragmentBinding.find(rootView, R.id.btn_color);
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    /** Binds the views of an inflated editor_bottom_sel layout whose root is the given view. */
    public static EditorBottomSelBinding bind(View rootView) {
        return new EditorBottomSelBinding((LinearLayout) rootView);
    }
}
