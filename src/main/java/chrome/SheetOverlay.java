/*
 * Shows a BaseDialog as a bottom sheet over an activity's whole window, with a scrim behind it,
 * and registers one current sheet per activity. show builds an overlay, records it in a weak
 * registry keyed by activity, dismisses any sheet it displaces, then adds it to the decor view,
 * hides the rest of the window from accessibility and takes focus. dismissInternal tears the
 * overlay down, releases the dialog and reports one reason to the DismissListener. teardown undoes
 * what show set up: the keyboard, inset helper, accessibility importance, focus, registry entry
 * and soft input mode.
 */
package chrome;

import androidx.core.content.ContextCompat;
import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;
import androidx.lifecycle.CloseSheetRunnable;

import app.ads2.MultiCallback;

import com.synedor.documentreader.wordoffice.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.WeakHashMap;

public final class SheetOverlay extends FrameLayout implements ChromeSheet {

    /**
     * Guards sheetsByActivity; show, isCurrent and unregisterActivity touch the map only while
     * holding it.
     */
    public static final Object instanceLock = new Object();
    /**
     * The current sheet for each activity. Weak keys and weak values let an activity or a sheet be
     * collected without an explicit unregister, so a lookup may find a cleared reference.
     */
    public static final WeakHashMap<Activity, WeakReference<SheetOverlay>> sheetsByActivity = new WeakHashMap<>();

    /**
     * Guards the two maps below, which all overlays share.
     */
    public static final Object importanceLock = new Object();
    /**
     * How many overlays currently hide each view; a view is restored only when its count drops to
     * zero.
     */
    public static final WeakHashMap<View, Integer> hiddenViewCounts = new WeakHashMap<>();
    /**
     * Each view's accessibility importance from before the first overlay hid it.
     */
    public static final WeakHashMap<View, Integer> savedImportance = new WeakHashMap<>();

    public final ExpandableSheet panel;
    /**
     * Siblings this overlay hid, held weakly, so teardown lowers exactly those counts.
     */
    public final ArrayList<WeakReference<View>> hiddenSiblings = new ArrayList<>();
    public BaseDialog frame;
    public DismissListener dismissListener;
    public BottomInsetHelper controller;
    public Window window;

    public WeakReference<Activity> activityRef;
    /**
     * When false, dismiss ignores reason 1, and removal from the window only detaches the overlay
     * unless dismiss(2) was requested.
     */
    public boolean cancelable = true;
    /**
     * Set once by dismissInternal, which then refuses to run again.
     */
    public boolean dismissed;
    /**
     * True after the overlay leaves the window while not cancelable: it is torn down but still
     * registered and not dismissed, until dismiss or setCancelEnabled(true) finishes it.
     */
    public boolean detached;
    /**
     * Tells teardown to write savedSoftInputMode back to window.
     */
    public boolean softInputAdjusted;
    /**
     * Makes teardown restore focus even when this overlay is no longer current; teardown clears it
     * whenever it restores the siblings.
     */
    public boolean skipFocusRestore;
    public int savedSoftInputMode;
    /**
     * Holds 2 once dismiss(2) has been requested, so a later removal from the window dismisses the
     * overlay instead of only detaching it.
     */
    public int lastAction;
    /**
     * View that gets focus back at teardown; captured when siblings are first hidden, or inherited
     * from a displaced sheet.
     */
    public WeakReference<View> previousFocus;
    public boolean siblingsHidden;

    /**
     * Builds a full-size scrim with the sheet panel pinned to the bottom above it. The overlay
     * itself is clickable and focusable, so it takes touches and focus while shown.
     */
    public SheetOverlay(Context context) {
        super(context, null);
        setClickable(true);
        setFocusableInTouchMode(true);
        setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_YES);
        setElevation(getResources().getDimension(R.dimen.chrome_overlay_elevation));

        View scrim = new View(context);
        scrim.setId(R.id.chromeSheetScrim);
        scrim.setBackgroundColor(ContextCompat.getColor(context, R.color.chrome_scrim));
        scrim.setClickable(true);
        scrim.setFocusable(false);
        scrim.setContentDescription(context.getString(R.string.chrome_sheet_close));
        scrim.setOnClickListener(new ActionClickListener(this, 0));
        addView(scrim, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        panel = new ExpandableSheet(context);
        panel.setBackgroundResource(R.drawable.chrome_bg_sheet);
        panel.setInternalDismissListener(new MultiCallback(this, 4));
        addView(panel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    /**
     * Throws IllegalStateException unless the window's decor view is a ViewGroup. The new overlay
     * is registered before the old one is dismissed, so the old one's unregister finds a different
     * entry and leaves it. The overlay is returned unattached if by then it is already dismissed
     * or no longer current, such as when the displaced sheet's DismissListener shows yet another
     * sheet.
     */
    public static SheetOverlay show(Activity activity, BaseDialog dialog, boolean auto_hide, boolean hide_keyboard, DismissListener listener) {
        View decorView;
        Window window = activity.getWindow();
        if (window != null) {
            decorView = window.getDecorView();
        } else {
            decorView = null;
        }

        if (!(decorView instanceof ViewGroup)) {
            throw new IllegalStateException();
        }

        SheetOverlay overlay = new SheetOverlay(activity);
        overlay.setFrame(dialog);
        overlay.setOnDismissListener(listener);
        overlay.activityRef = new WeakReference<>(activity);

        SheetOverlay displacedOverlay;
        synchronized (instanceLock) {
            WeakHashMap<Activity, WeakReference<SheetOverlay>> registry = sheetsByActivity;
            WeakReference<SheetOverlay> existingRef = registry.get(activity);
            if (existingRef != null) {
                displacedOverlay = existingRef.get();
            } else {
                displacedOverlay = null;
            }
            registry.put(activity, new WeakReference<>(overlay));

            if (displacedOverlay == overlay) {
                displacedOverlay = null;
            }
        }

        if (displacedOverlay != null) {
            // Inherit the focus target of the sheet being replaced
            WeakReference<View> focusRef = displacedOverlay.previousFocus;
            View displacedFocus;
            if (focusRef != null) {
                displacedFocus = focusRef.get();
            } else {
                displacedFocus = null;
            }
            // This is read before the old sheet is torn down. That teardown will not restore focus
            // because the old sheet is no longer current, so the new sheet carries the focus
            // target and restores it when it closes. hideSiblingsFromAccessibility keeps a
            // previousFocus that is already set, so the target stays the view that was focused
            // before the first sheet.
            overlay.previousFocus = displacedFocus != null ? new WeakReference<>(displacedFocus) : null;
            // The old sheet uses reason 1 and is removed from the decor view, so its sibling
            // counts are released before the new overlay hides anything.
            displacedOverlay.dismissInternal(1, true);
        }

        if (!overlay.dismissed && overlay.isCurrent()) {
            overlay.adjustSoftInput(window, auto_hide);
            ViewGroup vg = (ViewGroup) decorView;
            vg.addView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // Must follow addView, because the walk starts from the overlay's parent.
            overlay.hideSiblingsFromAccessibility(vg);
            overlay.requestFocus();
            overlay.sendAccessibilityEvent(32);

            if (overlay.controller == null) {
                overlay.controller = new BottomInsetHelper(activity, overlay, overlay.panel, true, auto_hide);
            }
            overlay.controller.attach();

            if (hide_keyboard) {
                InputMethodManager imm = (InputMethodManager) overlay.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(overlay.getWindowToken(), 0);
                }
            }
        }
        return overlay;
    }

    @Override
    public final void dismiss(int reason) {
        if (reason == 0) {
            throw new IllegalArgumentException();
        }
        if (reason != 1 || cancelable) {
            if (reason == 2) {
                lastAction = reason;
            }
            if (detached) {
                dismissInternal(reason, false);
            } else {
                panel.dismiss(reason);
            }
        }
    }

    // Hides every sibling up to the root from accessibility; counts are shared so stacked sheets restore correctly
    public final void hideSiblingsFromAccessibility(ViewGroup root) {
        // Repeat calls are ignored, so each overlay raises the counts only once, matching the
        // single decrement in teardown.
        if (siblingsHidden) {
            return;
        }
        siblingsHidden = true;

        // An inherited focus target is kept. Otherwise the focused view is looked up here, before
        // show moves focus to the overlay.
        if (previousFocus == null) {
            View focusedView = root.findFocus();
            previousFocus = focusedView != null ? new WeakReference<>(focusedView) : null;
        }

        ViewParent current = this;
        ViewParent parent = current.getParent();

        while (parent instanceof ViewGroup) {
            ViewGroup groupParent = (ViewGroup) parent;
            int childCount = groupParent.getChildCount();

            // Example: a view already hidden by another overlay has count 1. This call raises it
            // to 2 and leaves its saved importance alone, so that overlay's teardown leaves the
            // view hidden, and only the last teardown restores the saved value.
            for (int i = 0; i < childCount; i++) {
                View child = groupParent.getChildAt(i);
                // The view on the path to the overlay stays visible; at each level only its
                // siblings are hidden.
                if (child != current) {
                    hiddenSiblings.add(new WeakReference<>(child));

                    synchronized (importanceLock) {
                        WeakHashMap<View, Integer> counts = hiddenViewCounts;
                        Integer count = counts.get(child);
                        int currentCount;
                        if (count == null) {
                            currentCount = 0;
                            savedImportance.put(child, child.getImportantForAccessibility());
                        } else {
                            currentCount = count;
                        }
                        counts.put(child, currentCount + 1);
                        child.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
                    }
                }
            }

            // Stops after the root's children. If root is not an ancestor, the walk continues
            // until the parent is no longer a ViewGroup.
            if (groupParent == root) {
                break;
            }
            current = groupParent;
            parent = current.getParent();
        }
    }

    /**
     * Steps already undone are skipped, so a second call after a detached teardown only repeats
     * the visibility and keyboard steps.
     */
    public final void teardown() {
        setVisibility(View.GONE);
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindowToken(), 0);
        }

        BottomInsetHelper helper = this.controller;
        if (helper != null) {
            helper.detach();
            this.controller = null;
        }

        if (siblingsHidden) {
            siblingsHidden = false;

            for (int i = 0; i < hiddenSiblings.size(); i++) {
                WeakReference<View> ref = hiddenSiblings.get(i);
                View child = ref.get();

                if (child != null) {
                    synchronized (importanceLock) {
                        WeakHashMap<View, Integer> counts = hiddenViewCounts;
                        Integer count = counts.get(child);

                        // A missing count means the entry is already gone, so no saved value is
                        // restored twice.
                        if (count != null) {
                            // Example: count 2 becomes 1 and the view stays hidden; count 1
                            // removes the entry and puts back the saved importance.
                            if (count > 1) {
                                counts.put(child, count - 1);
                            } else {
                                counts.remove(child);
                                Integer saved = savedImportance.remove(child);
                                if (saved != null) {
                                    child.setImportantForAccessibility(saved);
                                }
                            }
                        }
                    }
                }
            }
            hiddenSiblings.clear();

            WeakReference<View> ref = this.previousFocus;
            this.previousFocus = null;

            View focusedView = null;
            if (ref != null) {
                focusedView = ref.get();
            }

            boolean restore;
            // Focus goes back only if this overlay is still current or skipFocusRestore is set. A
            // sheet displaced by show is no longer current, so it leaves focus to its replacement.
            if (skipFocusRestore || isCurrent()) {
                restore = true;
            } else {
                restore = false;
            }
            skipFocusRestore = false;

            // A view that has left the window since then is not asked to take focus.
            if (restore && focusedView != null && focusedView.isAttachedToWindow()) {
                focusedView.requestFocus();
            }
        }

        // A detached overlay keeps its registry entry, so it stays the activity's current sheet
        // until it is finally dismissed.
        if (!detached) {
            unregisterActivity();
        }

        // Restores the mode saved by adjustSoftInput, even when auto_hide left that mode
        // unchanged.
        if (this.softInputAdjusted && this.window != null) {
            this.window.setSoftInputMode(this.savedSoftInputMode);
        }
        this.window = null;
        this.softInputAdjusted = false;
    }

    // Remembers the current soft input mode and optionally switches the adjust mode to resize
    public final void adjustSoftInput(Window win, boolean auto_hide) {
        if (win != null) {
            this.window = win;
            this.savedSoftInputMode = win.getAttributes().softInputMode;
            this.softInputAdjusted = true;
            if (auto_hide) {
                win.setSoftInputMode((this.savedSoftInputMode & (-241)) | 16);
            }
        }
    }

    /**
     * Runs at most once. detached is cleared first so that teardown also removes the registry
     * entry. The listener field is cleared before the call, so the listener gets exactly one
     * reason.
     */
    public final void dismissInternal(int reason, boolean removeFromParent) {
        if (!this.dismissed) {
            this.dismissed = true;
            this.detached = false;
            teardown();

            BaseDialog dialog = this.frame;
            if (dialog != null) {
                dialog.release();
            }
            this.frame = null;

            ViewParent parent = getParent();
            // Callers pass false when the overlay is already off the window: the detach callback,
            // a detached dismiss and setCancelEnabled.
            if (removeFromParent && (parent instanceof ViewGroup)) {
                ((ViewGroup) parent).removeView(this);
            }

            DismissListener listener = this.dismissListener;
            this.dismissListener = null;
            if (listener != null) {
                listener.onDismiss(reason);
            }
        }
    }

    /**
     * Returns false with no dialog attached, so the caller handles back. Otherwise back is
     * consumed, either by the dialog's back action or by asking the panel to close with reason 1.
     */
    public final boolean handleBack() {
        if (this.frame == null || getVisibility() == 8) {
            return false;
        }

        if (this.frame.backAction != null) {
            this.frame.backAction.run();
            return true;
        } else {
            this.panel.dismiss(1);
            return true;
        }
    }

    /**
     * True only while the activity is alive and the registry maps it to this very instance; false
     * once unregisterActivity has cleared activityRef.
     */
    public final boolean isCurrent() {
        WeakReference<Activity> ref = this.activityRef;
        Activity activity = null;
        if (ref != null) {
            activity = ref.get();
        }

        SheetOverlay reg = null;
        if (activity != null) {
            synchronized (instanceLock) {
                WeakReference<SheetOverlay> existingRef = sheetsByActivity.get(activity);
                if (existingRef != null) {
                    reg = existingRef.get();
                }
            }
        }
        return reg == this;
    }

    /**
     * Clears activityRef even when the activity is gone. The entry is removed only when it points
     * to this overlay or to a collected one, so a newer sheet's registration survives.
     */
    public final void unregisterActivity() {
        WeakReference<Activity> ref = this.activityRef;
        this.activityRef = null;

        Activity activity = null;
        if (ref != null) {
            activity = ref.get();
        }

        if (activity == null) {
            return;
        }

        synchronized (instanceLock) {
            WeakHashMap<Activity, WeakReference<SheetOverlay>> map = sheetsByActivity;
            WeakReference<SheetOverlay> existingRef = map.get(activity);
            SheetOverlay reg = null;
            if (existingRef != null) {
                reg = existingRef.get();
            }

            if (reg == this || reg == null) {
                map.remove(activity);
            }
        }
    }

    @Override
    public final void onDetachedFromWindow() {
        // A non-cancelable sheet with no dismiss(2) pending only detaches and tears down, and
        // stays registered. Any other undismissed sheet is dismissed: with reason 1 if cancelable,
        // or 2 if not. Example: cancelable false and lastAction 2 gives reason 2.
        if (!this.dismissed && !this.cancelable && this.lastAction != 2) {
            this.detached = true;
            teardown();
        } else if (!this.dismissed) {
            int reason;
            if (this.cancelable) {
                reason = 1;
            } else {
                reason = 2;
            }
            dismissInternal(reason, false);
        }
        super.onDetachedFromWindow();
    }

    /**
     * Also forwards the flag to the panel. Enabling cancel on a detached overlay finishes its
     * pending dismissal with reason 1.
     */
    @Override
    public void setCancelEnabled(boolean enable) {
        this.cancelable = enable;
        this.panel.setCancelEnabled(enable);
        if (enable) {
            if (this.detached) {
                dismissInternal(1, false);
            }
        }
    }

    /**
     * Rejects null with IllegalArgumentException. The previous dialog is released only when a
     * different one replaces it, so setting the same dialog twice keeps it. The title is read from
     * titleView now, so a later title change does not reach the content description or pane title.
     */
    public void setFrame(BaseDialog dialog) {
        if (dialog == null) {
            throw new IllegalArgumentException();
        }

        BaseDialog previousFrame = this.frame;
        if (previousFrame != null && previousFrame != dialog) {
            previousFrame.release();
        }
        this.frame = dialog;

        dialog.setOnCloseListener(new CloseSheetRunnable(this, 3));

        panel.setPanelFrame(dialog);
        this.panel.setPanelHandle(dialog.handleView);

        CharSequence dialogTitle = dialog.titleView.getText();
        setContentDescription(dialogTitle);

        ViewCompat.setAccessibilityPaneTitle(this, dialogTitle);

        // Focus and the announcement happen only when attached; show does both for a new overlay
        // after adding it.
        if (isAttachedToWindow()) {
            requestFocus();
            sendAccessibilityEvent(32);
        }
    }

    public void setOnDismissListener(DismissListener listener) {
        this.dismissListener = listener;
    }
}
