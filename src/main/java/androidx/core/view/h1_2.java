package androidx.core.view;

import android.view.MenuItem;

import androidx.appcompat.view.menu.MenuBuilder;

import app.support.MultiTaskHelper;
import menu.CascadingMenu;
import menu.PasswordCancelListener;

/**
 * A runnable told apart by kind {@link #a}. Kind 1 is the delayed step of a cascading menu's item
 * hover (posted by app.support.MultiTaskHelper's hover role, 200 ms after the pointer enters an
 * item): the menu opened below the hovered one is closed at once, then the hovered item's submenu
 * is opened. app.editor.CursorRestorer reads another kind's {@link #c} (the text block) and
 * {@link #e} (the text edit controller).
 */
public final class h1_2 implements Runnable {
    public final int a;
    /** Kind 1: the MultiTaskHelper whose target is the cascading menu. */
    public final Object b;
    /** Kind 1: the menu entry shown below the hovered menu, or null when there is none. */
    public final Object c;
    /** Kind 1: the hovered item. */
    public final Object d;
    /** Kind 1: the menu holding the hovered item. */
    public final Object e;

    public h1_2(Object b, Object c, Object d, Object e, int kind) {
        this.a = kind;
        this.b = b;
        this.c = c;
        this.d = d;
        this.e = e;
    }

    @Override
    public void run() {
        CascadingMenu popup = (CascadingMenu) ((MultiTaskHelper) b).target;
        PasswordCancelListener next = (PasswordCancelListener) c;
        if (next != null) {
            // The deeper menu goes away without its close animation.
            popup.shouldCloseImmediately = true;
            next.decoder.close(false);
            popup.shouldCloseImmediately = false;
        }
        MenuItem item = (MenuItem) d;
        // 4 is FLAG_PERFORM_NO_CLOSE: opening the submenu keeps the hovered menu on screen.
        if (item.isEnabled() && item.hasSubMenu()) {
            ((MenuBuilder) e).performItemAction(item, 4);
        }
    }
}
