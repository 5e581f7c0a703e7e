/*
 * Fits the document screen's chrome to the window insets. It sizes and pads the three top bars,
 * the dock and the bottom container, sets margins on the content area, and passes the chrome
 * heights to the document view, the hosting activity and its viewer. The constructor records each
 * bar's layout padding once, so applyInsets always adds insets to that baseline and repeated calls
 * don't pile up. The top chrome height goes to a ToolbarSlideController, which slides the bars.
 * updateReadingMode then works out from bar visibility whether the reading-mode state applies.
 */
package app.pdf.render;

import app.stamp.StampSheetHost;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.graphics.Insets;
import app.dispatch.PdfController;
import app.viewer.DocumentView;
import callback.ChromeCallback;
import com.synedor.documentreader.wordoffice.R;
import com.briteto.pdf.viewer.DocumentActivity;
import com.syromex.pdf.editor.ui.chrome.widget.ChromeSearchTopBar;
import com.syromex.pdf.editor.ui.chrome.widget.ChromeTopBar;
import com.syromex.pdf.editor.ui.chrome.widget.ChromeViewTopBar;
import com.syromex.pdf.editor.ui.chrome.widget.DockBar;
import com.syromex.pdf.editor.ui.features.text.RteDock;
import com.sysafen.ezteditor.core.common.ReadingToolbarState;

public final class ChromeLayoutManager implements ChromeCallback, ChromeInsetsListener, AnnotationActionCallback, StampSheetHost {

    /**
     * Not final, unlike the other views, and may be null; the inset code checks it first.
     */
    public PdfViewBase documentView;
    public final PdfController host;
    public final View rootView;
    public final ChromeTopBar topBar;
    public final ChromeViewTopBar viewTopBar;
    public final ChromeSearchTopBar searchBar;
    public final DockBar dockBar;
    public final ViewGroup bottomContainer;
    public final ViewGroup contentContainer;
    public final RteDock rteDock;
    /**
     * Built over the three top bars, which it translates together, and the document view, whose
     * top inset it updates.
     */
    public final ToolbarSlideController slideController;
    /** Search verdict on the search bar (DocumentActivity.logPageChange). */
    public final SearchIndicator pageIndicator;
    public final int topBarHeight;
    public final int dockHeight;
    public final int topBarPaddingLeft;
    public final int topBarPaddingTop;
    public final int topBarPaddingRight;
    public final int topBarPaddingBottom;
    public final int viewTopBarPaddingLeft;
    public final int viewTopBarPaddingTop;
    public final int viewTopBarPaddingRight;
    public final int viewTopBarPaddingBottom;
    public final int searchBarPaddingLeft;
    public final int searchBarPaddingTop;
    public final int searchBarPaddingRight;
    public final int searchBarPaddingBottom;
    public final int dockPaddingLeft;
    public final int dockPaddingTop;
    public final int dockPaddingRight;
    public final int dockPaddingBottom;
    public final int bottomPaddingLeft;
    public final int bottomPaddingTop;
    public final int bottomPaddingRight;
    public final int bottomPaddingBottom;

    public ChromeLayoutManager(PdfController host, View rootView, ChromeTopBar topBar, ChromeViewTopBar viewTopBar, ChromeSearchTopBar searchBar, DockBar dockBar, ViewGroup bottomContainer, ViewGroup contentContainer, RteDock rteDock, PdfViewBase documentView) {
        this.host = host;
        this.documentView = documentView;
        this.rootView = rootView;
        this.topBar = topBar;
        this.viewTopBar = viewTopBar;
        this.searchBar = searchBar;
        this.dockBar = dockBar;
        this.bottomContainer = bottomContainer;
        this.contentContainer = contentContainer;
        this.rteDock = rteDock;
        slideController = new ToolbarSlideController(documentView, topBar, viewTopBar, searchBar);
        pageIndicator = new SearchIndicator(searchBar);
        // Chrome heights in pixels. The system insets are added to these to get the full top and
        // bottom chrome sizes.
        topBarHeight = rootView.getResources().getDimensionPixelSize(R.dimen.chrome_top_bar_height);
        dockHeight = rootView.getResources().getDimensionPixelSize(R.dimen.chrome_dock_height);
        // Padding from layout is recorded once here; applyInsets adds insets to these values,
        // never to padding it set before.
        topBarPaddingLeft = topBar.getPaddingLeft();
        topBarPaddingTop = topBar.getPaddingTop();
        topBarPaddingRight = topBar.getPaddingRight();
        topBarPaddingBottom = topBar.getPaddingBottom();
        viewTopBarPaddingLeft = viewTopBar.getPaddingLeft();
        viewTopBarPaddingTop = viewTopBar.getPaddingTop();
        viewTopBarPaddingRight = viewTopBar.getPaddingRight();
        viewTopBarPaddingBottom = viewTopBar.getPaddingBottom();
        searchBarPaddingLeft = searchBar.getPaddingLeft();
        searchBarPaddingTop = searchBar.getPaddingTop();
        searchBarPaddingRight = searchBar.getPaddingRight();
        searchBarPaddingBottom = searchBar.getPaddingBottom();
        dockPaddingLeft = dockBar.getPaddingLeft();
        dockPaddingTop = dockBar.getPaddingTop();
        dockPaddingRight = dockBar.getPaddingRight();
        dockPaddingBottom = dockBar.getPaddingBottom();
        bottomPaddingLeft = bottomContainer.getPaddingLeft();
        bottomPaddingTop = bottomContainer.getPaddingTop();
        bottomPaddingRight = bottomContainer.getPaddingRight();
        bottomPaddingBottom = bottomContainer.getPaddingBottom();
    }

    /**
     * Nothing happens when bottomContainer is null, and null insets count as Insets.NONE. Example:
     * a topBarHeight of 56 and a status-bar inset of 24 give a topContentInset of 80; a dockHeight
     * of 48 and a bottom inset of 32 give a bottomContentInset of 80.
     */
    public final void applyInsets(androidx.core.graphics.Insets systemInsets) {
        if (bottomContainer != null) {
            Insets bottomInsets;
            if (systemInsets != null) {
                bottomInsets = Insets.of(systemInsets.left, systemInsets.top, systemInsets.right, systemInsets.bottom);
            } else {
                bottomInsets = Insets.NONE;
            }
            // Clamped so a negative dimension cannot shrink the chrome below the system inset
            // alone.
            int topOffset = Math.max(0, topBarHeight);
            int dockOffset = Math.max(0, dockHeight);
            if (bottomInsets == null) {
                bottomInsets = Insets.NONE;
            }
            int topContentInset = topOffset + bottomInsets.top;
            int bottomContentInset = dockOffset + bottomInsets.bottom;
            int leftInset = bottomInsets.left;
            int rightInset = bottomInsets.right;
            // Root padding is cleared; the insets are carried by the individual bars below
            // instead.
            rootView.setPadding(0, 0, 0, 0);
            // Each top bar grows to the full top inset, with the status-bar part added as top
            // padding and the side insets added left and right. Its bottom padding stays at the
            // layout value.
            setViewHeight(topContentInset, topBar);
            topBar.setPadding(topBarPaddingLeft + leftInset, topBarPaddingTop + bottomInsets.top, topBarPaddingRight + rightInset, topBarPaddingBottom);
            setViewHeight(topContentInset, viewTopBar);
            viewTopBar.setPadding(viewTopBarPaddingLeft + leftInset, viewTopBarPaddingTop + bottomInsets.top, viewTopBarPaddingRight + rightInset, viewTopBarPaddingBottom);
            setViewHeight(topContentInset, searchBar);
            searchBar.setPadding(searchBarPaddingLeft + leftInset, searchBarPaddingTop + bottomInsets.top, searchBarPaddingRight + rightInset, searchBarPaddingBottom);
            // The dock and bottom container grow by the bottom inset and take it as extra bottom
            // padding, so their content stays above the system bar.
            setViewHeight(bottomContentInset, dockBar);
            dockBar.setPadding(dockPaddingLeft + leftInset, dockPaddingTop, dockPaddingRight + rightInset, dockPaddingBottom + bottomInsets.bottom);
            setViewHeight(bottomContentInset, bottomContainer);
            bottomContainer.setPadding(bottomPaddingLeft + leftInset, bottomPaddingTop, bottomPaddingRight + rightInset, bottomPaddingBottom + bottomInsets.bottom);
            // The content area is margined so it sits between the top chrome and the dock.
            applyVerticalMargins(contentContainer, topContentInset, bottomContentInset);
            if (rteDock != null) {
                // The rich-text dock is lifted only by the system bottom inset, not by the dock
                // height.
                applyVerticalMargins(rteDock, 0, bottomInsets.bottom);
            }
            if (documentView != null) {
                int top = Math.max(0, topContentInset);
                int bottom = Math.max(0, bottomContentInset);
                // requestLayout runs only when either value actually changes, so repeated inset
                // passes cause no extra layout.
                if (top != documentView.topChromeInset || bottom != documentView.bottomChromeInset) {
                    documentView.topChromeInset = top;
                    documentView.bottomChromeInset = bottom;
                    documentView.requestLayout();
                }
            }
            // Activity fields and the viewer's viewport are updated only when the root's context
            // is a DocumentActivity.
            if (rootView.getContext() instanceof DocumentActivity) {
                DocumentActivity documentActivity = (DocumentActivity) rootView.getContext();
                documentActivity.chromeInsetStart = topContentInset;
                documentActivity.chromeInsetEnd = bottomContentInset;
                DocumentView viewer = documentActivity.sourceViewer;
                if (viewer != null) {
                    viewer.setChromeViewportInsets(topContentInset, bottomContentInset);
                }
            }
            // Resize the sliding toolbar; an unchanged size only re-applies the current offset.
            float topSize = Math.max(0, topContentInset);
            if (slideController.size == topSize) {
                slideController.applyOffset();
            } else {
                // A running slide animation is cancelled because its range was based on the old
                // size.
                ValueAnimator animator = (ValueAnimator) slideController.toggled;
                if (animator != null) {
                    animator.cancel();
                    slideController.toggled = null;
                }
                slideController.size = topSize;
                // A visible toolbar starts fully shown with offset 0; otherwise it is fully hidden
                // at an offset equal to the new size.
                slideController.offset = ((ReadingToolbarState) slideController.animate).isVisible() ? 0.0F : topSize;
                slideController.applyOffset();
            }
            // Reading mode is checked again after every inset pass.
            updateReadingMode();
        }
    }

    /**
     * Forwards to the host and re-checks reading mode; does nothing when host is null.
     */
    public final void refreshInsets() {
        if (host != null) {
            host.refresh();
            updateReadingMode();
        }
    }

    /**
     * Follows a change the direct editor committed: the mode's top bar takes the new undo and
     * redo state, and the layers list the editor's block order.
     */
    public final void onLoaded() {
        if (host != null) {
            host.refresh();
            host.refreshLayers();
        }
    }

    /**
     * Reading mode holds only when the view top bar is visible and neither the search bar nor the
     * main top bar is. Example: viewTopBar VISIBLE, searchBar GONE and topBar GONE give true.
     */
    public final void updateReadingMode() {
        boolean reading = viewTopBar.getVisibility() == View.VISIBLE && searchBar.getVisibility() != View.VISIBLE && topBar.getVisibility() != View.VISIBLE;
        ReadingToolbarState state = (ReadingToolbarState) slideController.animate;
        // The controller's changed flag holds the previous reading value, so the offset is snapped
        // only when the mode flips.
        boolean modeChanged = slideController.changed != reading;
        slideController.changed = reading;
        state.setReading(reading);
        if (modeChanged) {
            ValueAnimator animator = (ValueAnimator) slideController.toggled;
            if (animator != null) {
                animator.cancel();
                slideController.toggled = null;
            }
            // The snap is immediate, without animation, to shown or fully hidden according to the
            // state.
            slideController.offset = state.isVisible() ? 0.0F : slideController.size;
            slideController.applyOffset();
        }
    }

    /**
     * Only FrameLayout.LayoutParams are handled; other layout params are left as they are. Left
     * and right margins are forced to 0, and setLayoutParams runs only when a margin differs.
     */
    public static void applyVerticalMargins(View view, int topContentInset, int bottomContentInset) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams frameLayout = (FrameLayout.LayoutParams) lp;
            int top = topContentInset;
            int bottom = bottomContentInset;
            if (frameLayout.leftMargin != 0 || frameLayout.topMargin != top || frameLayout.rightMargin != 0 || frameLayout.bottomMargin != bottom) {
                frameLayout.setMargins(0, top, 0, bottom);
                view.setLayoutParams(frameLayout);
            }
            return;
        }
    }

    /**
     * Null layout params are ignored, and an unchanged height triggers no relayout.
     */
    public static void setViewHeight(int height, View view) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp != null && lp.height != height) {
            lp.height = height;
            view.setLayoutParams(lp);
        }
    }
}
