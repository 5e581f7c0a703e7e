/*
 * Routes view attach and detach events by an integer kind fixed at construction, casting target to
 * a different type per kind, so kind and target must match or the cast fails. Kind 1 adds a
 * touch-exploration listener on attach and removes it on detach. Kind 0 releases its handler on
 * detach. Every other kind only acts on detach, unhooking a layout listener and then this
 * dispatcher itself.
 */
package chrome;

import android.view.View;
import android.view.ViewTreeObserver;
import android.view.accessibility.AccessibilityManager;


import accessibility.TouchExplorationListener;

import app.ads2.MultiCallback;

import lifecycle.DetachHandler;

import popup.LayoutObserverHolder;
import popup.ObserverHolder;

import touch.TouchExplorationView;

import java.util.WeakHashMap;

public final class AttachStateDispatcher implements View.OnAttachStateChangeListener {
    public final int kind;
    public final Object target;

    public AttachStateDispatcher(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    private void onAttachEvent(View ignored) {
    }

    private void onDetachEvent(View ignored) {
    }

    private void onLayoutEvent(View ignored) {
    }

    @Override
    public void onViewAttachedToWindow(View v) {
        // Only kind 1 reacts to attachment; kind 0 and every other kind ignore it.
        switch (kind) {
            case 0:
                break;
            case 1: {
                TouchExplorationView view = (TouchExplorationView) target;
                final AccessibilityManager currentManager = view.manager;
                // Registers only when both the callback and the accessibility manager exist and
                // the view reports itself attached.
                if (view.listener != null && currentManager != null) {
                    if (view.isAttachedToWindow()) {
                        MultiCallback touchEventListener = view.listener;
                        TouchExplorationListener touchListener =
                                new TouchExplorationListener(touchEventListener);
                        currentManager.addTouchExplorationStateChangeListener(touchListener);
                    }
                }
                break;
            }
            default:
                return;
        }
    }

    @Override
    public void onViewDetachedFromWindow(View view) {
        switch (kind) {
            case 0:
                ((DetachHandler) target).release();
                return;
            case 1: {
                final TouchExplorationView finalView = (TouchExplorationView) target;
                final MultiCallback eventListener = finalView.listener;
                if (eventListener != null) {
                    final AccessibilityManager finalManager = finalView.manager;
                    if (finalManager != null) {
                        // A new wrapper around the same callback is passed for removal, mirroring
                        // the one built on attach.
                        TouchExplorationListener touchEventListener =
                                new TouchExplorationListener(eventListener);
                        finalManager.removeTouchExplorationStateChangeListener(touchEventListener);
                    }
                }
                return;
            }
            case 2: {
                LayoutObserverHolder holder = (LayoutObserverHolder) target;
                ViewTreeObserver observer = holder.treeObserver;
                if (observer != null) {
                    // A ViewTreeObserver that is no longer alive throws on use, so the view's
                    // current observer replaces it before the layout listener is removed.
                    if (!observer.isAlive()) {
                        holder.treeObserver = view.getViewTreeObserver();
                    }
                    holder.treeObserver.removeGlobalOnLayoutListener(holder.layoutListener);
                }
                // Unregistering here makes this a one-shot cleanup, so a later reattach brings no
                // more callbacks from this dispatcher.
                view.removeOnAttachStateChangeListener(this);
                return;
            }
            // Any kind other than 0, 1 or 2, negatives included, expects an ObserverHolder target
            // and gets the same cleanup as kind 2.
            default: {
                ObserverHolder popupHolder = (ObserverHolder) target;
                ViewTreeObserver viewTreeObserver = popupHolder.treeObserver;
                if (viewTreeObserver != null) {
                    if (!viewTreeObserver.isAlive()) {
                        popupHolder.treeObserver = view.getViewTreeObserver();
                    }
                    popupHolder.treeObserver.removeGlobalOnLayoutListener(popupHolder.layoutListener);
                }
                view.removeOnAttachStateChangeListener(this);
                return;
            }
        }
    }
}
