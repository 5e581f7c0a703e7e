/*
 * Builds a modal message dialog in code: a scrim root holding a centred, rounded panel with a
 * title, a message and a right-aligned row of up to two buttons. Both buttons start hidden and
 * appear only when setPrimaryAction or setSecondaryAction is called. Every exit path, whether a
 * button or back, goes through dismissWith, which dismisses once and then runs the matching
 * action. The dismissing flag, never reset, keeps a second tap or back press from running another
 * action.
 */
package chrome;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synedor.documentreader.wordoffice.R;

import androidx.core.content.ContextCompat;

public final class MessageDialog extends EdgeToEdgeDialog {

    public boolean dismissing;
    public Runnable primaryAction;
    public Runnable secondaryAction;
    public final TextView primaryButton;
    public final TextView secondaryButton;
    /**
     * Run on back press; if it is left null, back only dismisses.
     */
    public Runnable cancelAction;

    public MessageDialog(Context context, String title, String message) {
        super(context);
        // Title and message must both contain non-blank text, or the constructor throws.
        requireText(title);
        requireText(message);
        setCanceledOnTouchOutside(false);

        FrameLayout root = new FrameLayout(context);
        root.setBackgroundColor(ContextCompat.getColor(context, R.color.chrome_scrim));
        // A clickable root consumes taps on the scrim, and since touching outside cannot cancel,
        // those taps do nothing.
        root.setClickable(true);
        root.setFocusable(true);

        // The context-only OptionRow caps its width at 400dp, so the panel does not stretch across
        // wide screens.
        OptionRow panel = new OptionRow(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setPadding(dpToPx(24), dpToPx(22), dpToPx(24), dpToPx(20));
        GradientDrawable panelBackground = new GradientDrawable();
        panelBackground.setColor(ContextCompat.getColor(getContext(), R.color.chrome_surface_2));
        panelBackground.setCornerRadius(getContext().getResources()
                .getDimension(R.dimen.chrome_radius_lg));
        panelBackground.setStroke(dpToPx(1), ContextCompat.getColor(getContext(),
                R.color.chrome_hairline_strong));
        panel.setBackground(panelBackground);
        panel.setElevation(getContext().getResources().getDimension(R.dimen.chrome_elevation));
        panel.setClickable(true);

        TextView titleText = new TextView(context);
        titleText.setText(title);
        titleText.setTextColor(ContextCompat.getColor(context, R.color.chrome_text));
        titleText.setTextSize(20);
        titleText.setTypeface(titleText.getTypeface(), Typeface.BOLD);
        panel.addView(titleText, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        TextView messageText = new TextView(context);
        messageText.setText(message);
        messageText.setTextColor(ContextCompat.getColor(context, R.color.chrome_text_2));
        messageText.setTextSize(14);
        messageText.setLineSpacing(0, 1.15f);
        LinearLayout.LayoutParams messageParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        messageParams.topMargin = dpToPx(8);
        panel.addView(messageText, messageParams);

        LinearLayout actions = new LinearLayout(context);
        actions.setOrientation(LinearLayout.HORIZONTAL);
        actions.setGravity(android.view.Gravity.END);
        LinearLayout.LayoutParams actionsParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        actionsParams.topMargin = dpToPx(22);
        panel.addView(actions, actionsParams);

        // The secondary button is added first, so it sits on the start side of the primary button;
        // with weight 1 and zero width, the two share the row equally.
        secondaryButton = createButton(context);
        secondaryButton.setVisibility(View.GONE);
        secondaryButton.setTextColor(ContextCompat.getColor(context,
                R.color.chrome_text_2));
        secondaryButton.setBackground(buttonBackground(R.color.chrome_surface_3,
                R.color.chrome_hairline_strong));
        LinearLayout.LayoutParams secondaryButtonParams = new LinearLayout.LayoutParams(
                0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        secondaryButtonParams.setMarginStart(0);
        actions.addView(secondaryButton, secondaryButtonParams);

        primaryButton = createButton(context);
        primaryButton.setVisibility(View.GONE);
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        // Only the primary button gets a start margin, which makes the gap between the buttons.
        buttonParams.setMarginStart(dpToPx(10));
        actions.addView(primaryButton, buttonParams);

        FrameLayout.LayoutParams panelParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                android.view.Gravity.CENTER);
        // The panel is centred with 24dp side margins inside the full-screen scrim.
        panelParams.leftMargin = dpToPx(24);
        panelParams.rightMargin = dpToPx(24);
        root.addView(panel, panelParams);
        setContentView(root);
    }

    public static void requireText(CharSequence text) {
        // Rejects null, empty and whitespace-only text; for example, "  " trims to empty and
        // throws.
        if (text == null || text.toString().trim().isEmpty()) {
            throw new IllegalArgumentException();
        }
    }

    public final GradientDrawable buttonBackground(int fillColor, int strokeColor) {
        GradientDrawable background = new GradientDrawable();
        background.setColor(ContextCompat.getColor(getContext(), fillColor));
        background.setCornerRadius(getContext().getResources()
                .getDimension(R.dimen.chrome_radius_md));
        background.setStroke(dpToPx(1), ContextCompat.getColor(getContext(), strokeColor));
        return background;
    }

    public final TextView createButton(Context context) {
        TextView button = new TextView(context);
        button.setGravity(android.view.Gravity.CENTER);
        button.setTextSize(14);
        button.setTypeface(button.getTypeface(), Typeface.BOLD);
        button.setMinWidth(dpToPx(104));
        button.setMinimumHeight(dpToPx(48));
        button.setPadding(dpToPx(18), dpToPx(12), dpToPx(18), dpToPx(12));
        button.setClickable(true);
        button.setFocusable(true);
        return button;
    }

    @Override
    public final void onBackPressed() {
        dismissWith(cancelAction);
    }

    public final void dismissWith(Runnable action) {
        if (dismissing) { return; }
        dismissing = true;
        // The dialog is dismissed before the action runs, so the action never runs while the
        // dialog is showing.
        dismiss();
        if (action != null) { action.run(); }
    }

    public final void setPrimaryAction(String text, boolean destructive, Runnable action) {
        requireText(text);
        primaryAction = action;
        primaryButton.setText(text);
        primaryButton.setTextColor(ContextCompat.getColor(getContext(), R.color.chrome_text));
        // destructive selects the danger color for both fill and stroke; otherwise both use the
        // accent color.
        primaryButton.setBackground(buttonBackground(destructive
                        ? R.color.chrome_danger : R.color.chrome_accent,
                destructive ? R.color.chrome_danger : R.color.chrome_accent));
        primaryButton.setVisibility(View.VISIBLE);
        // Calling this again replaces the text and action; the listener reads primaryAction at
        // click time.
        primaryButton.setOnClickListener(new DialogButtonClickListener(this, 0));
    }

    /**
     * Takes the action before the text, the reverse of setPrimaryAction's parameter order.
     */
    public final void setSecondaryAction(Runnable action, String text) {
        requireText(text);
        secondaryAction = action;
        secondaryButton.setText(text);
        secondaryButton.setVisibility(View.VISIBLE);
        secondaryButton.setOnClickListener(new DialogButtonClickListener(this, 1));
    }}
