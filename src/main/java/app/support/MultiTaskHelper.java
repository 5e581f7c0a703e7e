/*
 * Adapts one object to many callback and utility roles: each instance keeps an int type and an
 * untyped target, and every method casts target to the class it works on. The constructor chosen
 * fixes target: the int constructor creates a main-thread Handler, a HashMap, an 8-byte ByteBuffer
 * or a HashSet; the File constructor opens a read-only RandomAccessFile; the LatticeParams
 * constructor builds a Poly array; the View and WindowInsetsController constructors wrap a
 * keyboard controller; the (Object, int) constructor stores any caller object. Only
 * onApplyWindowInsets and toString branch on type; the other methods assume target already holds
 * their class. Calling a method on an instance built for another role fails with a
 * ClassCastException.
 */
package app.support;

import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.os.SystemClock;
import android.util.Log;
import android.util.SparseArray;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsetsController;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.core.os.HandlerCompat;
import androidx.core.view.SoftwareKeyboardControllerCompat;
import androidx.core.view.SoftwareKeyboardControllers;
import androidx.core.view.h1_2;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import ads.BlockSource;

import app.bridge.TaggedHolder;
import app.browse.PremiumBillingListener;
import app.pages.PanelHandle;
import app.pdf.render.AnnotationTool;
import app.pdf.render.ChromeLayoutManager;
import app.pdf.render.ViewerFormBridge;
import app.pdf.render.ActivityHost;
import app.pdf.render.PdfPageView;
import app.pdf.render.PdfViewBase;
import app.pdf.render.ReaderGestureHandler;
import app.pdf.render.ViewerActionHandler;
import app.pdf.storage.SettingsResult;
import app.support2.ActionCallback;
import app.task2.WindowDelegate;
import app.ui.DrawUtils;
import app.util3.ProductQuery;
import app.util3.AdFailedCallback;
import app.util3.Snapshot;



import callbacks.EventCallback;

import chrome.CancelListener;


import com.android.billingclient.api.ProxyBillingActivityV2;
import com.synedor.documentreader.wordoffice.PremiumActivity;
import com.synedor.documentreader.wordoffice.R;
import com.briteto.pdf.viewer.DocumentActivity;
import com.google.android.gms.internal.play_billing.zzc;
import com.google.android.gms.internal.play_billing.zzca;
import com.google.android.material.appbar.AppBarInsets;
import com.google.android.material.appbar.AppBarLayout;

import app.comment.CommentTool;

import androidx.core.content.ContextCompat;

import css.CssWriter;

import codec.DocumentIdCodec;


import event.EventType;


import app.forms.FormField;

import forms.controller.FormFieldController;


import holders.ValueHolder;

import io.filter.CharTrieMap;
import io.filter.TextEventReader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.Writer;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Objects;
import java.util.Set;
import java.util.Arrays;
import java.util.stream.Collectors;

import com.bumptech.glide.load.Option;


import measurement.GeometryJson;
import measurement.OutputModes;

import menu.CascadingMenu;
import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.appcompat.view.menu.MenuBuilder;
import menu.PasswordCancelListener;


import ntt.NttMath;

import org.json.JSONException;
import org.json.JSONObject;

import output.OutputDevice;

import collection.EntryValue;

import panels.InsetPanel;

import params.LatticeParams;
import shared.Poly;
import arith.Reduce;


import ranges.RangeUtil;

import androidx.activity.result.ActivityResultCallback;






import flags.FlagUtils;

import ui.ActionFragment;
import ui.FitSystemWindowsHelper;
import androidx.appcompat.widget.MenuItemHoverListener;

import enums.Ordinals;


public final class MultiTaskHelper implements OnApplyWindowInsetsListener, CancelListener, Option.CacheKeyUpdater, AdFailedCallback, BlockSource, PanelHandle, ActivityResultCallback, MenuItemHoverListener, EventCallback, ActionFragment {
    public static volatile MultiTaskHelper instance;
    /**
     * Set once by each constructor and read by onApplyWindowInsets (7, 12 or the default branch)
     * and toString (8); other methods ignore it.
     */
    public final int type;
    /**
     * The object every method works on; its class depends on the constructor used, so callers must
     * pair each method with a matching instance.
     */
    public Object target;

    /**
     * Leaves target null, so any method that casts and dereferences it fails until target is
     * assigned.
     */
    public MultiTaskHelper(int i, boolean z) {
        this.type = i;
    }

    @Override
    public void update(byte[] bArr, Object obj, MessageDigest messageDigest) {
        // A non-Long value throws ClassCastException; a null value throws at longValue.
        Long l = (Long) obj;
        messageDigest.update(bArr);
        // The buffer is shared by every call on this instance, so the lock keeps concurrent
        // writers from mixing their bytes.
        synchronized ((ByteBuffer) this.target) {
            ((ByteBuffer) this.target).position(0);
            ByteBuffer byteBufferPutLong = ((ByteBuffer) this.target).putLong(l.longValue());
            // array() returns the whole backing array whatever the position, so exactly the 8
            // bytes just written are digested.
            messageDigest.update(byteBufferPutLong.array());
        }
    }

    @Override
    public int readFully(int n, byte[] buffer) throws IOException {
        ((RandomAccessFile) this.target).readFully(buffer, 0, n);
        return n;
    }

    @Override
    public void onSkuDetailsResponse(Snapshot snapshot) {
        if (snapshot.responseCode == 0) {
            PremiumActivity premiumActivity = (PremiumActivity) this.target;
            // Any failure while building or sending the query is printed and swallowed, so the
            // caller never sees it.
            try {
                Object[] products = new Object[2];
                ProductQuery newBuilder = new ProductQuery();
                newBuilder.productId = "monthly_trial";
                newBuilder.productType = "subs";
                products[0] = newBuilder.build();
                ProductQuery newBuilder2 = new ProductQuery();
                newBuilder2.productId = "yearly_trial";
                newBuilder2.productType = "subs";
                products[1] = newBuilder2.build();
                zzca buildList = zzca.zzj(Arrays.asList(products));
                TaggedHolder newBuilder3 = new TaggedHolder(21, false);
                newBuilder3.setProductList(buildList);
                premiumActivity.billingClient.queryProductDetails(newBuilder3.build(), new PremiumBillingListener(premiumActivity));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns an all-zero geometry object plus a noOutputDevice flag. The view argument is not
     * read.
     */
    public JSONObject createNoOutputDeviceInfo(View view) {
        boolean z = false;
        JSONObject create = GeometryJson.create(0, 0, 0, 0);
        UiModeManager uiModeManager = OutputDevice.uiModeManager;
        int currentModeType;
        int deviceType;
        // Only mode type 4 (UI_MODE_TYPE_TELEVISION) selects the stored TV device value; a null
        // manager or any other mode falls back to 2.
        if (uiModeManager != null && (currentModeType = uiModeManager.getCurrentModeType()) != 1 && currentModeType == 4) {
            deviceType = OutputDevice.tvDevice;
        } else {
            deviceType = 2;
        }
        // The flag becomes true only when the mode table maps the device's ordinal to 1.
        switch (OutputModes.modeMap[Ordinals.ordinal(deviceType)]) {
            case 1:
                z = true;
                break;
            default:
                break;
        }
        try {
            create.put("noOutputDevice", z);
        } catch (JSONException e) {
            Log.e("OMIDLIB", "Error with setting output device status", e);
        }
        return create;
    }

    @Override
    public void onActivityResult(Object obj) {
        ProxyBillingActivityV2 proxyBillingActivityV2 = (ProxyBillingActivityV2) this.target;
        ActivityResult activityResult = (ActivityResult) obj;
        int resultCode = activityResult.getResultCode();
        Intent data = activityResult.getData();
        int responseCode = zzc.zzi(data, "ProxyBillingActivityV2").responseCode;
        ResultReceiver resultReceiver = proxyBillingActivityV2.h;
        // When no receiver is set, nothing is sent, yet the activity below still finishes.
        if (resultReceiver != null) {
            resultReceiver.send(responseCode, data == null ? null : data.getExtras());
        }
        // Logs when the activity result is not RESULT_OK (-1) or the billing code is not 0; either
        // alone is enough.
        if (resultCode != -1 || responseCode != 0) {
            zzc.zzn("ProxyBillingActivityV2", "External offer dialog finished with resultCode: " + resultCode + " and billing's responseCode: " + responseCode);
        }
        // Runs on every path through this method, whatever the outcome.
        proxyBillingActivityV2.finish();
    }

    @Override
    public void reset() {
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        switch (this.type) {
            case 7:
                // The bar stores the insets, and requests a layout, only when they actually differ.
                // The insets are always returned unconsumed.
                return AppBarInsets.onWindowInsetChanged((AppBarLayout) this.target, insets);
            case 12:
                // The panel stores only the bottom, left and right insets; the top inset is not
                // copied.
                InsetPanel insetPanel = (InsetPanel) this.target;
                insetPanel.bottomInset = insets.getSystemWindowInsetBottom();
                insetPanel.leftInset = insets.getSystemWindowInsetLeft();
                insetPanel.rightInset = insets.getSystemWindowInsetRight();
                insetPanel.applyInsets();
                // Returned unconsumed, so children still receive every inset.
                return insets;
            default:
                // Tracks whether any anchor margin changed, so the anchor's setLayoutParams runs
                // at most once and only when needed.
                boolean z2 = false;
                // Stays false unless the anchor is shown and a guard exists; the end of the method
                // uses it to show or hide the guard.
                boolean guardVisible = false;
                // d keeps the original top inset; d2 is the top inset passed on, which drops to 0
                // when the guard covers the status bar area.
                int d = insets.getSystemWindowInsetTop();
                WindowDelegate windowDelegate = (WindowDelegate) this.target;
                Context context = windowDelegate.context;
                int d2 = insets.getSystemWindowInsetTop();
                // Without an anchor that has margin layout params, the insets pass through
                // unchanged apart from hiding an existing guard.
                if (windowDelegate.anchor != null && (windowDelegate.anchor.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) {
                    ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) windowDelegate.anchor.getLayoutParams();
                    if (windowDelegate.anchor.isShown()) {
                        // Both rects are allocated once and reused on later calls.
                        if (windowDelegate.insetRect == null) {
                            windowDelegate.insetRect = new Rect();
                            windowDelegate.tempRect = new Rect();
                        }
                        Rect rect = windowDelegate.insetRect;
                        Rect rect2 = windowDelegate.tempRect;
                        // rect starts as the raw system-window insets; after the fit computation
                        // its top, left and right become the anchor's margins.
                        rect.set(insets.getSystemWindowInsetLeft(), insets.getSystemWindowInsetTop(), insets.getSystemWindowInsetRight(), insets.getSystemWindowInsetBottom());
                        ViewGroup contentRoot = windowDelegate.contentRoot;
                        if (Build.VERSION.SDK_INT >= 29) {
                            androidx.appcompat.widget.ViewUtils.computeFitSystemWindows(contentRoot, rect, rect2);
                        } else {
                            // below API 29 the hidden View method is looked up once by reflection
                            if (!FitSystemWindowsHelper.initialized) {
                                // Marked before the lookup, so a failed lookup is not retried on
                                // later calls.
                                FitSystemWindowsHelper.initialized = true;
                                try {
                                    FitSystemWindowsHelper.method = View.class.getDeclaredMethod("computeFitSystemWindows", Rect.class, Rect.class);
                                    if (!FitSystemWindowsHelper.method.isAccessible()) {
                                        // The method is not public, so access has to be granted
                                        // before invoke can call it.
                                        FitSystemWindowsHelper.method.setAccessible(true);
                                    }
                                } catch (NoSuchMethodException e) {
                                    Log.d("ViewUtils", "Could not find method computeFitSystemWindows. Oh well.");
                                }
                            }
                            Method method = FitSystemWindowsHelper.method;
                            // If the lookup failed, rect keeps the raw insets and those become the
                            // margins.
                            if (method != null) {
                                try {
                                    method.invoke(contentRoot, rect, rect2);
                                } catch (Exception e) {
                                    Log.d("ViewUtils", "Could not invoke computeFitSystemWindows", e);
                                }
                            }
                        }
                        int i = rect.top;
                        int i2 = rect.left;
                        int i3 = rect.right;
                        WindowInsetsCompat rootInsets = ViewCompat.getRootWindowInsets(windowDelegate.contentRoot);
                        // Root insets are null while the root is detached; both side insets then
                        // count as 0.
                        int leftInset = rootInsets == null ? 0 : rootInsets.getSystemWindowInsetLeft();
                        int rightInset = rootInsets == null ? 0 : rootInsets.getSystemWindowInsetRight();
                        // For example, previous margins of 0 and a new top of 63 rewrite all three
                        // margins and mark the anchor for a layout update.
                        if (marginLayoutParams.topMargin != i || marginLayoutParams.leftMargin != i2 || marginLayoutParams.rightMargin != i3) {
                            marginLayoutParams.topMargin = i;
                            marginLayoutParams.leftMargin = i2;
                            marginLayoutParams.rightMargin = i3;
                            z2 = true;
                        }
                        // The guard is created only when a positive top margin first appears:
                        // hidden (GONE), full width, as tall as the top margin, at top-left
                        // gravity (51), inset by the root's side insets, and added as the last
                        // child of the content root.
                        if (i > 0 && windowDelegate.statusGuard == null) {
                            View view2 = new View(context);
                            windowDelegate.statusGuard = view2;
                            view2.setVisibility(8);
                            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-1, marginLayoutParams.topMargin, 51);
                            layoutParams.leftMargin = leftInset;
                            layoutParams.rightMargin = rightInset;
                            windowDelegate.contentRoot.addView(windowDelegate.statusGuard, -1, layoutParams);
                        } else {
                            View view3 = windowDelegate.statusGuard;
                            if (view3 != null) {
                                ViewGroup.MarginLayoutParams marginLayoutParams2 = (ViewGroup.MarginLayoutParams) view3.getLayoutParams();
                                if (marginLayoutParams2.height != marginLayoutParams.topMargin || marginLayoutParams2.leftMargin != leftInset || marginLayoutParams2.rightMargin != rightInset) {
                                    marginLayoutParams2.height = marginLayoutParams.topMargin;
                                    marginLayoutParams2.leftMargin = leftInset;
                                    marginLayoutParams2.rightMargin = rightInset;
                                    windowDelegate.statusGuard.setLayoutParams(marginLayoutParams2);
                                }
                            }
                        }
                        View guard = windowDelegate.statusGuard;
                        // True whenever a guard exists, even when the top margin is 0 and its
                        // height is therefore 0.
                        guardVisible = guard != null;
                        if (guardVisible && guard.getVisibility() != 0) {
                            // The color is set only while the guard is not already visible (0);
                            // flag 0x2000 (light status bar) selects the light variant.
                            guard.setBackgroundColor((guard.getWindowSystemUiVisibility() & 0x2000) != 0
                                    ? ContextCompat.getColor(context, R.color.abc_decor_view_status_guard_light)
                                    : ContextCompat.getColor(context, R.color.abc_decor_view_status_guard));
                        }
                        // Outside overlay mode the guard fills the status bar area, so children
                        // get a top inset of 0; in overlay mode they keep it.
                        if (!windowDelegate.overlayMode && guardVisible) {
                            d2 = 0;
                        }
                    } else if (marginLayoutParams.topMargin != 0) {
                        marginLayoutParams.topMargin = 0;
                        z2 = true;
                    }
                    if (z2) {
                        windowDelegate.anchor.setLayoutParams(marginLayoutParams);
                    }
                }
                // This also runs when the anchor checks above are skipped; guardVisible is then
                // false, so an existing guard is hidden.
                View view4 = windowDelegate.statusGuard;
                if (view4 != null) {
                    view4.setVisibility(guardVisible ? 0 : 8);
                }
                // A copy with only the top replaced is made when d2 differs; for example, a top of
                // 63 under a visible guard outside overlay mode reaches the view's default
                // handling as 0.
                return ViewCompat.onApplyWindowInsets(view, d != d2 ? insets.replaceSystemWindowInsets(insets.getSystemWindowInsetLeft(), d2, insets.getSystemWindowInsetRight(), insets.getSystemWindowInsetBottom()) : insets);
        }
    }

    /**
     * Maps the error code to a short toast. Code 4 checks the current form field: read-only first,
     * then flags equal to 7. Code 2 gets the create-failed text, and anything else the generic
     * failure. With no form controller the field is null, so code 4 also falls to the generic
     * text. For example, code 4 on a read-only field with flags 7 shows the read-only message.
     */
    public void showFormError(final int i) {
        PdfPageView pdfPageView = (PdfPageView) this.target;
        final Context context = pdfPageView.context;
        FormFieldController formEditor = pdfPageView.formController;
        final FormField field = formEditor != null ? formEditor.state.field : null;
        int i2 = R.string.chrome_form_action_failed;
        if (i == 4 && field != null && field.readOnly) {
            i2 = R.string.chrome_read_only_form_field;
        } else if (i == 4 && field != null && field.flags == 7) {
            i2 = R.string.chrome_unsupported_form_field;
        } else if (i == 2) {
            i2 = R.string.chrome_form_create_failed;
        }
        Toast.makeText(context, i2, 0).show();
    }

    /**
     * For each Poly in target, transforms a copy of its coefficients and then swaps the copy in.
     * The loops index 256 entries, so a shorter array throws ArrayIndexOutOfBoundsException.
     */
    public void transformBlocks() {
        int i = 0;
        while (true) {
            Poly[] matrixArr = (Poly[]) this.target;
            if (i < matrixArr.length) {
                Poly matrix = matrixArr[i];
                int[] coeffs = (int[]) matrix.coeffs;
                // The copy's length comes from RangeUtil.clampIndex, and arraycopy copies at most
                // the shorter of the two lengths.
                int clampIndex = RangeUtil.clampIndex(0, coeffs.length);
                int[] iArr = new int[clampIndex];
                System.arraycopy(coeffs, 0, iArr, 0, Math.min(coeffs.length, clampIndex));
                int i2 = 0;
                // in-place butterfly passes over 256 coefficients with halving strides
                for (int i3 = 128; i3 > 0; i3 >>>= 1) {
                    int i5;
                    // Stride 128 has 1 block, 64 has 2, and so on up to 128 blocks at stride 1:
                    // 255 blocks in all.
                    for (int i4 = 0; i4 < 256; i4 = i5 + i3) {
                        i2++;
                        // The counter increments before each read, so the 255 blocks read roots[1]
                        // through roots[255] in order and roots[0] is not read.
                        int root = NttMath.roots[i2];
                        for (i5 = i4; i5 < i4 + i3; i5++) {
                            int i6 = i5 + i3;
                            // Each pair is updated as lower ± the Montgomery-reduced product of
                            // the root and the upper value; the sum and difference are stored
                            // without a further reduction.
                            int reduced = Reduce.montgomery((long) root * iArr[i6]);
                            iArr[i6] = iArr[i5] - reduced;
                            iArr[i5] = iArr[i5] + reduced;
                        }
                    }
                }
                // The transformed array replaces the Poly's coefficients; the old array is left as
                // it was.
                matrix.coeffs = iArr;
                i++;
            } else {
                return;
            }
        }
    }

    @Override
    public void onItemHoverExit(MenuBuilder menu, MenuItem menuItem) {
        ((CascadingMenu) this.target).handler.removeCallbacksAndMessages(menu);
    }

    @Override
    public void onItemHoverEnter(final MenuBuilder menu, final MenuItem entry) {
        CascadingMenu cascadingMenu = (CascadingMenu) this.target;
        cascadingMenu.handler.removeCallbacksAndMessages(null);
        int i = -1;
        ArrayList arrayList = cascadingMenu.items;
        int size = arrayList.size();
        int i2 = 0;
        while (true) {
            if (i2 >= size) {
                break;
            }
            if (menu == ((PasswordCancelListener) arrayList.get(i2)).decoder) {
                i = i2;
                break;
            }
            i2++;
        }
        if (i == -1) {
            return;
        }
        int i3 = i + 1;
        cascadingMenu.handler.postAtTime(new h1_2(this, i3 < arrayList.size() ? (PasswordCancelListener) arrayList.get(i3) : null, entry, menu, 1), menu, SystemClock.uptimeMillis() + 200);
    }

    /**
     * Moves the file pointer that the next readFully starts from.
     */
    public void seek2(long position) throws IOException {
        ((RandomAccessFile) this.target).seek(position);
    }

    @Override
    public void onCancel() {
        CommentTool commentTool = (CommentTool) this.target;
        ViewerActionHandler viewerActionHandler = commentTool.host;
        if (viewerActionHandler != null) {
            viewerActionHandler.resetAnnotationTool();
        }
        commentTool.removeNotePopup();
        commentTool.clearActiveTool();
    }

    @Override
    public String toString() {
        switch (this.type) {
            case 8:
                Poly[] matrixArr = (Poly[]) this.target;
                String str2 = "\n[";
                for (int i = 0; i < matrixArr.length; i++) {
                    str2 = str2 + "Inner Matrix " + i + " " + matrixArr[i].toString();
                    if (i != matrixArr.length - 1) {
                        str2 = FlagUtils.appendText(str2, ",\n");
                    }
                }
                return FlagUtils.appendText(str2, "]");
            default:
                return super.toString();
        }
    }

    /**
     * Creates one Poly per column from the same config; zero columns yield an empty array, which
     * makes transformBlocks a no-op.
     */
    public MultiTaskHelper(LatticeParams config) {
        this.type = 8;
        int size = config.columns;
        this.target = new Poly[size];
        for (int i = 0; i < size; i++) {
            ((Poly[]) this.target)[i] = new Poly(config);
        }
    }

    /**
     * The caller must pick a type that matches the object's class for the methods it will call.
     */
    public MultiTaskHelper(Object obj, int i) {
        this.type = i;
        this.target = obj;
    }

    /**
     * Type 1 creates a main-looper Handler with asynchronous messages, 6 an empty HashMap, 10 the
     * 8-byte buffer that update needs, and any other type an empty HashSet.
     */
    public MultiTaskHelper(int i) {
        this.type = i;
        switch (i) {
            case 1:
                Looper mainLooper = Looper.getMainLooper();
                Handler handler;
                // From API 28 the compat factory is used; older levels reach the three-argument
                // constructor by reflection and pass true for async messages.
                if (Build.VERSION.SDK_INT >= 28) {
                    handler = HandlerCompat.createAsync(mainLooper);
                } else {
                    try {
                        handler = (Handler) Handler.class.getDeclaredConstructor(Looper.class, Handler.Callback.class, boolean.class).newInstance(mainLooper, null, Boolean.TRUE);
                    } catch (IllegalAccessException | InstantiationException | NoSuchMethodException e) {
                        Log.w("HandlerCompat", "Unable to invoke Handler(Looper, Callback, boolean) constructor", e);
                        handler = new Handler(mainLooper);
                    } catch (InvocationTargetException e2) {
                        // An exception thrown inside the constructor is rethrown unwrapped when it
                        // is a RuntimeException or Error, and wrapped otherwise.
                        Throwable cause = e2.getCause();
                        if (cause instanceof RuntimeException) {
                            throw ((RuntimeException) cause);
                        }
                        if (cause instanceof Error) {
                            throw ((Error) cause);
                        }
                        throw new RuntimeException(cause);
                    }
                }
                this.target = handler;
                return;
            case 6:
                this.target = new HashMap();
                return;
            case 10:
                this.target = ByteBuffer.allocate(8);
                return;
            default:
                this.target = new HashSet();
                return;
        }
    }

    /**
     * Opens the file read-only for readFully and seek2; a missing or unopenable file throws
     * FileNotFoundException.
     */
    public MultiTaskHelper(File file) throws FileNotFoundException {
        this.type = 29;
        this.target = new RandomAccessFile(file, "r");
    }

    /**
     * Holds a keyboard controller bound to this view under type 4.
     */
    public MultiTaskHelper(View view) {
        this.type = 4;
        // The controller picks its implementation by API level (the window insets controller
        // from API 30, the input method manager before).
        this.target = new SoftwareKeyboardControllerCompat(view);
    }

    /**
     * Same type 4, with the controller built from an existing insets controller.
     */
    public MultiTaskHelper(WindowInsetsController controller) {
        this.type = 4;
        this.target = SoftwareKeyboardControllers.of(controller);
    }
}
