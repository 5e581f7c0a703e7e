/*
 * Adds nothing to BaseDialog; it passes title and status straight to BaseDialog's constructor.
 */
package app.pages;

import android.content.Context;

import chrome.BaseDialog;

public final class PagesSheetBase extends BaseDialog {
    public PagesSheetBase(Context context, CharSequence title, CharSequence status) {
        super(context, title, status);
    }
}
