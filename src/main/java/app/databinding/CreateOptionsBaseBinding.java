/*
 * Abstract data-binding base that holds final references to a create-options sheet: a close
 * button, a spacer and five cards. The constructor only stores the views its subclass supplies and
 * passes the root view up with a null second argument.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.Space;

import com.google.android.material.card.MaterialCardView;
import androidx.databinding.ViewDataBinding;

public abstract class CreateOptionsBaseBinding extends ViewDataBinding {

    public final ImageButton closeButton;
    public final MaterialCardView docCard;
    public final MaterialCardView extraCard;
    public final MaterialCardView pdfCard;
    public final MaterialCardView pptCard;
    public final Space spacer;
    public final MaterialCardView xlsCard;

    /**
     * Parameter order is close button, docCard, spacer, then xlsCard, pptCard, pdfCard and
     * extraCard. Five parameters share the MaterialCardView type, so a swapped argument compiles
     * but binds the wrong card.
     */
    public CreateOptionsBaseBinding(View view, ImageButton imageButton, MaterialCardView materialCardView, Space space, MaterialCardView materialCardView2, MaterialCardView materialCardView3, MaterialCardView materialCardView4, MaterialCardView materialCardView5) {
        super(view, null);
        this.closeButton = imageButton;
        this.docCard = materialCardView;
        this.spacer = space;
        this.xlsCard = materialCardView2;
        this.pptCard = materialCardView3;
        this.pdfCard = materialCardView4;
        this.extraCard = materialCardView5;
    }
}
