// Stand-in for AppCompat's CascadingMenuPopup hover state (its handler, open menus and close flag
// are package-private in appcompat): only what its item-hover listener (app.support.MultiTaskHelper
// hover role) and the submenu runnable (androidx.core.view.h1_2 kind 1) use.
package menu;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public final class CascadingMenu {
    /** Runs the delayed submenu opening; each menu's callbacks are posted with the menu as token. */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /** The menus on screen, outermost first (PasswordCancelListener entries). */
    public final ArrayList items = new ArrayList();
    /** Set while a deeper menu is closed on hover, so the popup closes at once, unanimated. */
    public boolean shouldCloseImmediately;
}
