package com.sysafen.ezteditor.core.ui

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.os.Build
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

/**
 * Bounded, retrying soft-keyboard focus handling.
 */
object ImeFocusCompat {

    /**
     * Fifteen retries at 80 ms bound the effort to about 1.2 s after the first try.
     */
    private const val MAX_ATTEMPTS = 15
    private const val RETRY_MS = 80L

    fun show(
        target: View,
        shouldShow: () -> Boolean = { true },
        onShown: () -> Unit = {},
    ) {
        attempt(target, MAX_ATTEMPTS, shouldShow, onShown)
    }

    private fun attempt(
        target: View,
        attemptsLeft: Int,
        shouldShow: () -> Boolean,
        onShown: () -> Unit,
    ) {
        // Posting to the UI thread
        target.post {
            // This is checked on every run. A detached view or a false shouldShow ends the retry
            // chain without calling onShown.
            if (!target.isAttachedToWindow || !shouldShow()) return@post
            
            // Request focus first.
            target.requestFocus()

            // Fast-path: if the IME is already visible there is nothing to do, and
            // re-issuing restartInput()/showSoftInput() would only force a redundant
            // keyboard animation.
            if (ViewCompat.getRootWindowInsets(target)?.isVisible(WindowInsetsCompat.Type.ime()) == true) {
                // onShown runs only from this branch, so it never fires if the IME is still not
                // reported visible when the attempts run out.
                onShown()
                return@post
            }

            // 1. Wait for window focus if not ready yet.
            if (!target.hasWindowFocus()) {
                // Waiting for window focus uses up an attempt too, so a window that never gains
                // focus still stops at the limit.
                if (attemptsLeft > 0) {
                    target.postDelayed({ attempt(target, attemptsLeft - 1, shouldShow, onShown) }, RETRY_MS)
                }
                return@post
            }

            val imm = target.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
            imm?.restartInput(target)

            // 2. (Android 11+) WindowInsetsController for programmatic show
            val insetsController = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                target.windowInsetsController?.let { WindowInsetsControllerCompat.toWindowInsetsControllerCompat(it) }
            } else {
                // Legacy compat path below API 30
                var context: Context? = target.context
                var controller: WindowInsetsControllerCompat? = null
                // This walks the ContextWrapper layers to the hosting Activity for its window. If
                // no Activity is found, the controller stays null and only InputMethodManager is
                // used.
                while (context is ContextWrapper) {
                    if (context is Activity) {
                        controller = context.window?.let { WindowInsetsControllerCompat(it, target) }
                        break
                    }
                    context = context.baseContext
                }
                controller
            }

            insetsController?.show(WindowInsetsCompat.Type.ime())

            // 3. Fallback through InputMethodManager
            imm?.showSoftInput(target, InputMethodManager.SHOW_IMPLICIT)

            // 4. Retry while attempts remain
            if (attemptsLeft > 0) {
                // Retries continue after showSoftInput and stop once the insets report the IME
                // visible or the attempts run out.
                target.postDelayed({ attempt(target, attemptsLeft - 1, shouldShow, onShown) }, RETRY_MS)
            }
        }
    }
}
