package chrome;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.os.Build;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;


import codec.DocumentIdCodec;

import com.synedor.documentreader.wordoffice.R;

import display.CutoutHelper;

/**
 * Shared helpers for the chrome UI: window setup, color swatches, sizes and haptics.
 */
public abstract class UiUtils {

    /**
     * Clamps a position into the range of {@code n} and snaps it to the nearer of its two stops
     * ({@code freq} or {@code successor}); at {@code app <= -900} the side of {@code freq}
     * decides instead of the distance.
     */
    public static int nearestStop(SymbolState n, int animated, float app) {
        // A null state becomes all zeros, so every position maps to 0.
        if (n == null) n = new SymbolState(0, 0, 0, 0);
        final int suggestFormula = n.successor;
        final int enterProgress = n.freq;
        // Example: symbol 0, freq 10, successor 40 and animated 30 give end 30, which is 20 from
        // 10 and 10 from 40, so 40 wins; a tie goes to freq.
        final int end = Math.max(n.symbol, Math.min(animated, suggestFormula));
        return (app <= -900f ? end < enterProgress : Math.abs(end - enterProgress)
                <= Math.abs(end - suggestFormula))
                ? enterProgress : suggestFormula;
    }

    /** 12 accent swatches. */
    public static final int[] accentColors = {
            -16777216, -1, -9735816, -5096902, -4301026, -4285918, -11634110, -13661553,
            -12685400, -8760674, -5747849, -8758716
    };

    /** 12 highlight swatches. */
    public static final int[] highlightColors = {
            -59580, -37632, -10752, -16718218, -16718337, -14059009, -12756226, -2817799,
            -720809, -8825528, -16777216, -6381922
    };

    /**
     * Null entries are skipped.
     */
    public static void setViewStartAlignment(TextView... views) {
        for (TextView view : views) {
            if (view != null)
                view.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        }
    }

    /**
     * Edge-to-edge window: content into the display cutout, transparent status and
     * navigation bars.
     */
    public static void makeEdgeToEdge(Window window) {
        if (window == null) return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = window.getAttributes();
            // Mode by API level: ALWAYS from 30, SHORT_EDGES on 28 and 29.
            int mode = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                    ? WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS
                    : WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            // Attributes are written back only when the cutout mode actually changes.
            if (lp.layoutInDisplayCutoutMode != mode) {
                CutoutHelper.setCutoutMode(lp, mode);
                window.setAttributes(lp);
            }
        }
        int flags = WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS;
        window.addFlags(flags);
        // Transparent bars let the content drawn behind them show through.
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.TRANSPARENT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            window.setStatusBarContrastEnforced(false);
            window.setNavigationBarContrastEnforced(false);
        }

        DocumentIdCodec.setFitsSystemWindows(window, false);
        View decor = window.getDecorView();
        // The compat controller picks its implementation by API level itself.
        WindowInsetsControllerCompat controller = new WindowInsetsControllerCompat(window, decor);
        controller.show(WindowInsetsCompat.Type.systemBars());
        controller.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
    }

    /** Tints a SeekBar's track and thumb with the theme accent. */
    public static void tintSeekBar(SeekBar sb) {
        if (sb == null) return;
        int accent = ContextCompat.getColor(sb.getContext(), R.color.chrome_accent);
        // Either drawable may be missing and is then skipped.
        if (sb.getProgressDrawable() != null) sb.getProgressDrawable().setTint(accent);
        if (sb.getThumb() != null) sb.getThumb().setTint(accent);
    }

    /** dp -> px using the given context's display metrics. */
    public static int dpToPx(Context context, float dp) {
        // Rounds half up for non-negative values: 3 dp at density 1.5 gives 4.5 + 0.5 = 5 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Unwraps a {@link ContextWrapper} chain to the host activity, or {@code null}.
     */
    public static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) return (Activity) context;
            Context base = ((ContextWrapper) context).getBaseContext();
            // A wrapper whose base is itself would loop forever; a null base ends the loop and
            // yields null.
            if (base == context) break;
            context = base;
        }
        return context instanceof Activity ? (Activity) context : null;
    }

    /** Whether the host resolves the layout direction to RTL. */
    public static boolean isRtl(Context context) {
        // A null context counts as left-to-right.
        return context != null && context.getResources().getConfiguration()
                .getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    /** One light haptic tap on a touched view (no-op for a {@code null} view). */
    public static void performTick(View view) {
        if (view != null) {
            view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        }
    }
}
