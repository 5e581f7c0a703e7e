// Stand-in for AppCompat's CascadingMenuPopup.CascadingMenuInfo (package-private): one menu on
// screen in a cascading popup; only the menu the hover code compares and closes.
package menu;

import androidx.appcompat.view.menu.MenuBuilder;

public final class PasswordCancelListener {
    /** The menu this entry shows. */
    public final MenuBuilder decoder;

    public PasswordCancelListener(MenuBuilder menu) {
        this.decoder = menu;
    }
}
