package app.text;

import android.widget.Checkable;

/**
 * A view of a single-selection group (a chip or toggle button): checkable, and known to the
 * group by its view id.
 */
public interface CheckableView extends Checkable {
    int getId();
}
