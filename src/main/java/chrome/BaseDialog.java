package chrome;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The body of a chrome sheet: a drag handle, a header row (back button, title, status line and
 * close button) and a content column that each subclass fills. A {@link BottomSheetPanel} or a
 * {@link SheetOverlay} shows it and wires its close button through
 * {@link #setOnCloseListener(Runnable)}.
 *
 * <p>The content column is reachable under three names ({@link #content}, {@link #contentLayout}
 * and {@link #body}) because the subclasses were written against all three; they are one view.
 */
public class BaseDialog extends LinearLayout {

    /** Drag handle at the top; the panel hands it to the sheet so that drags on it move the sheet. */
    public final View handle;
    /** Same view as {@link #handle}. */
    public final View handleView;
    /** Header title. */
    public final TextView titleView;
    /** Line under the title (may be empty). */
    public final TextView statusView;
    /** Back arrow of the header, shown only once a back action is set. */
    public final ImageButton backButton;
    /** Close button of the header; runs {@link #actionOverride} or else {@link #defaultAction}. */
    public final ImageButton closeButton;
    /** The column subclasses add their rows to. */
    public final LinearLayout content;
    /** Same view as {@link #content}. */
    public final LinearLayout contentLayout;
    /** Same view as {@link #content}. */
    public final LinearLayout body;

    /** Run by the header back button and by a system back press while this sheet shows. */
    public Runnable backAction;
    /** When set, the close button runs this instead of {@link #defaultAction}. */
    public Runnable actionOverride;
    /** What closing means for the host showing this sheet; set by {@link #setOnCloseListener}. */
    public Runnable defaultAction;
    /** When set, the panel runs this on back instead of dismissing itself. */
    public Runnable closeAction;

    public BaseDialog(Context context, CharSequence title, CharSequence status) {
        super(context);
        setOrientation(VERTICAL);
        int pad = dp(16f);
        setPadding(pad, dp(8f), pad, pad);

        // Handle: a short rounded bar centred above the header.
        View grip = new View(context);
        GradientDrawable bar = new GradientDrawable();
        bar.setColor(0x33000000);
        bar.setCornerRadius(dp(2f));
        grip.setBackground(bar);
        LayoutParams gripParams = new LayoutParams(dp(36f), dp(4f));
        gripParams.gravity = Gravity.CENTER_HORIZONTAL;
        gripParams.bottomMargin = dp(10f);
        addView(grip, gripParams);
        handle = grip;
        handleView = grip;

        LinearLayout header = new LinearLayout(context);
        header.setOrientation(HORIZONTAL);
        header.setGravity(Gravity.CENTER_VERTICAL);

        backButton = new ImageButton(context);
        backButton.setImageResource(android.R.drawable.ic_media_previous);
        backButton.setBackground(null);
        backButton.setContentDescription("Back");
        backButton.setVisibility(GONE);
        backButton.setOnClickListener(new SheetClickHandler(this, 0));
        header.addView(backButton, new LayoutParams(dp(40f), dp(40f)));

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setText(title);
        texts.addView(titleView);
        statusView = new TextView(context);
        statusView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.5f);
        statusView.setText(status);
        // An empty status takes no room.
        statusView.setVisibility(TextUtils.isEmpty(status) ? GONE : VISIBLE);
        texts.addView(statusView);
        header.addView(texts, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

        closeButton = new ImageButton(context);
        closeButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        closeButton.setBackground(null);
        closeButton.setContentDescription("Close");
        closeButton.setOnClickListener(new SheetClickHandler(this, 1));
        header.addView(closeButton, new LayoutParams(dp(40f), dp(40f)));

        LayoutParams headerParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        headerParams.bottomMargin = dp(12f);
        addView(header, headerParams);

        LinearLayout column = new LinearLayout(context);
        column.setOrientation(VERTICAL);
        addView(column, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        content = column;
        contentLayout = column;
        body = column;
    }

    /**
     * Readies the content column for a fresh fill: drops whatever it held, so a subclass that
     * builds its rows again starts from an empty column.
     */
    public void prepareContent() {
        content.removeAllViews();
    }

    /** Same as {@link #prepareContent()}. */
    public void setupBody() {
        prepareContent();
    }

    /** Sets what back does (header arrow and system back) and shows the arrow; null hides it. */
    public void setBackAction(Runnable action) {
        backAction = action;
        backButton.setVisibility(action != null ? VISIBLE : GONE);
    }

    /** Sets what the panel runs on back instead of dismissing itself (null: just dismiss). */
    public void setCloseAction(Runnable action) {
        closeAction = action;
    }

    /** Closes the sheet the way its host does (nothing when no host shows it). */
    public void close() {
        Runnable action = defaultAction;
        if (action != null) {
            action.run();
        }
    }

    /** The host's way to close this sheet; the close button runs it unless an override is set. */
    public void setOnCloseListener(Runnable listener) {
        defaultAction = listener;
    }

    /**
     * Called by the host once the sheet is done: forgets the host's close action and takes the
     * sheet out of its parent, so that a released sheet can be shown again elsewhere.
     */
    public void release() {
        defaultAction = null;
        ViewParent parent = getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(this);
        }
    }

    /** Converts density-independent pixels to pixels for this sheet's screen. */
    private int dp(float value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
