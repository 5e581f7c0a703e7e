/*
 * An ImageView whose opacity answer depends on mode. Mode 0 always reports opaque, so Android may
 * skip drawing what lies behind it. Other modes defer to ImageView.
 */
package app.pdf.render;

import android.content.Context;
import android.widget.ImageView;

public final class OpaqueImageView extends ImageView {
    public final int mode;

    public OpaqueImageView(Context context, int i) {
        super(context);
        this.mode = i;
    }

    @Override
    public boolean isOpaque() {
        switch (this.mode) {
            case 0:
                return true;
            default:
                return super.isOpaque();
        }
    }
}
