package com.sysafen.ezteditor.feature.editor.databinding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;

import com.synedor.documentreader.wordoffice.R;

/**
 * Views of the editor_bottom_edit layout (the edit-mode bottom bar: smart formatting, font, bold/italic/underline, highlight, lists, indents, the formatting ribbon and the view-mode switch), as EditorFragment wires their clicks;
 * included in editor_fragment under the id bottom_edit.
 */
public final class EditorBottomEditBinding implements ViewBinding {

    public final LinearLayout rootView;
    public final ImageButton btnSmartFormat;
    public final ImageButton btnFontMenu;
    public final ImageButton btnBold;
    public final ImageButton btnItalic;
    public final ImageButton btnUnderline;
    public final ImageButton btnBgColor;
    public final ImageButton btnBullet;
    public final ImageButton btnNumbered;
    public final ImageButton btnIndentLess;
    public final ImageButton btnIndentMore;
    public final ImageButton btnDefaultLayout;
    public final ImageButton btnZoom;

    private EditorBottomEditBinding(LinearLayout rootView) {
        this.rootView = rootView;
        btnSmartFormat = EditorFragmentBinding.find(rootView, R.id.btn_smart_format);
        btnFontMenu = EditorFragmentBinding.find(rootView, R.id.btn_font_menu);
        btnBold = EditorFragmentBinding.find(rootView, R.id.btn_bold);
        btnItalic = EditorFragmentBinding.find(rootView, R.id.btn_italic);
        btnUnderline = EditorFragmentBinding.find(rootView, R.id.btn_underline);
        btnBgColor = EditorFragmentBinding.find(rootView, R.id.btn_bg_color);
        btnBullet = EditorFragmentBinding.find(rootView, R.id.btn_bullet);
        btnNumbered = EditorFragmentBinding.find(rootView, R.id.btn_numbered);
        btnIndentLess = EditorFragmentBinding.find(rootView, R.id.btn_indent_less);
        btnIndentMore = EditorFragmentBinding.find(rootView, R.id.btn_indent_more);
        btnDefaultLayout = EditorFragmentBinding.find(rootView, R.id.btn_default_layout);
        btnZoom = EditorFragmentBinding.find(rootView, R.id.btn_zoom);
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    /** Binds the views of an inflated editor_bottom_edit layout whose root is the given view. */
    public static EditorBottomEditBinding bind(View rootView) {
        return new EditorBottomEditBinding((LinearLayout) rootView);
    }
}
