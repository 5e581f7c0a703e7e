/*
 * Text watcher that ties the layout's visibility to whether the edited text is empty; only
 * afterTextChanged acts, and both kind branches do the same.
 */
package app.browse;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.FrameLayout;

/** Shows the layout while the text is non-empty, hides it otherwise. */
public final class TextVisibilityWatcher implements TextWatcher {

    public final int kind;
    public final FrameLayout layout;

    public TextVisibilityWatcher(FrameLayout layout, int kind) {
        this.kind = kind;
        this.layout = layout;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        switch (kind) {
            case 0: {
                // TextUtils.isEmpty is true for null or zero-length text; whitespace alone counts
                // as non-empty and keeps the layout visible.
                boolean empty = TextUtils.isEmpty(editable);
                if (empty) {
                    // GONE, so the hidden layout takes no space.
                    layout.setVisibility(View.GONE);
                } else {
                    layout.setVisibility(View.VISIBLE);
                }
                return;
            }
            default: {
                boolean empty = TextUtils.isEmpty(editable);
                if (empty) {
                    layout.setVisibility(View.GONE);
                } else {
                    layout.setVisibility(View.VISIBLE);
                }
                return;
            }
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence text, int start, int count, int after) {
        // No-op for every kind: the switch cases have no statements.
        switch (kind) {
            case 0:
            case 1:
        }
    }

    @Override
    public final void onTextChanged(CharSequence text, int start, int before, int count) {
        // Also a no-op, so all visibility work happens once per change in afterTextChanged.
        switch (kind) {
            case 0:
            case 1:
        }
    }
}
