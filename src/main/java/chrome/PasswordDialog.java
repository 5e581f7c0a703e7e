/*
 * Dialog, built entirely in code, that asks for the password of a locked document and unlocks it
 * in the same activity. The Done key and the open button both call submitPassword. The cancel
 * button and a back press close the dialog and run the onDismiss callback. All of these paths
 * check and set the shared dismissed flag, so the dialog closes only once. A correct password
 * closes the dialog without running onDismiss, and a wrong one leaves it open and shows the error
 * line.
 */
package chrome;

import androidx.core.content.ContextCompat;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.pdf.render.AnnotationEditor;
import app.pdf.render.DocumentActivityHolder;
import app.pdf.render.DocumentActivityRef;
import app.pdf.render.DocumentEventRunnable;
import app.ui.listeners.SearchTextWatcher;

import com.synedor.documentreader.wordoffice.R;
import com.briteto.pdf.viewer.DocumentActivity;

public final class PasswordDialog extends EdgeToEdgeDialog {
    /**
     * Set by whichever path closes the dialog first; after that the cancel button, back press and
     * submitPassword are all ignored.
     */
    public boolean dismissed;
    /**
     * Gives submitPassword the activity whose document is unlocked; when it is null, every submit
     * shows the error line.
     */
    public final DocumentActivityRef listener;
    /**
     * Runs only on cancel or back, never after a successful unlock; it may be null.
     */
    public final DocumentEventRunnable onDismiss;
    public final EditText passwordField;
    public final TextView errorView;

    public PasswordDialog(DocumentActivity documentActivity, DocumentActivityRef documentActivityRef, DocumentEventRunnable documentEventRunnable) {
        super(documentActivity);
        this.listener = documentActivityRef;
        this.onDismiss = documentEventRunnable;
        // Taps outside the card do not close the dialog, so the only ways out are cancel or back,
        // which run onDismiss, or a correct password.
        setCanceledOnTouchOutside(false);
        FrameLayout frameLayout = new FrameLayout(documentActivity);
        frameLayout.setBackgroundColor(ContextCompat.getColor(documentActivity, R.color.chrome_scrim));
        // The scrim is clickable, so it consumes taps that miss the card; it has no listener, so
        // those taps do nothing.
        frameLayout.setClickable(true);
        frameLayout.setFocusable(true);
        OptionRow optionRow = new OptionRow(documentActivity);
        optionRow.setOrientation(LinearLayout.VERTICAL);
        optionRow.setPadding(dpToPx(24.0f), dpToPx(22.0f), dpToPx(24.0f), dpToPx(20.0f));
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(ContextCompat.getColor(getContext(), R.color.chrome_surface_2));
        gradientDrawable.setCornerRadius(getContext().getResources().getDimension(R.dimen.chrome_radius_lg));
        gradientDrawable.setStroke(dpToPx(1.0f), ContextCompat.getColor(getContext(), R.color.chrome_hairline_strong));
        optionRow.setBackground(gradientDrawable);
        optionRow.setElevation(documentActivity.getResources().getDimension(R.dimen.chrome_elevation));
        optionRow.setClickable(true);
        TextView textView = new TextView(documentActivity);
        textView.setText(R.string.chrome_doc_enter_password);
        textView.setTextColor(ContextCompat.getColor(documentActivity, R.color.chrome_text));
        textView.setTextSize(20.0f);
        textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
        // Top margins are given in pixels, so each one goes through dpToPx first; the title gets
        // no margin.
        optionRow.addView(textView, paramsWithTopMargin(0));
        TextView textView2 = new TextView(documentActivity);
        textView2.setText(R.string.chrome_password_message);
        textView2.setTextColor(ContextCompat.getColor(documentActivity, R.color.chrome_text_2));
        textView2.setTextSize(14.0f);
        textView2.setLineSpacing(0.0f, 1.15f);
        optionRow.addView(textView2, paramsWithTopMargin(dpToPx(8.0f)));
        EditText editText = new EditText(documentActivity);
        this.passwordField = editText;
        editText.setHint(R.string.chrome_password_hint);
        editText.setHintTextColor(ContextCompat.getColor(documentActivity, R.color.chrome_text_3));
        editText.setTextColor(ContextCompat.getColor(documentActivity, R.color.chrome_text));
        editText.setTextSize(14.0f);
        editText.setSingleLine(true);
        // The transformation method below masks the shown characters.
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        // EditorActionHandler kind 0 turns IME_ACTION_DONE into submitPassword.
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        editText.setPadding(dpToPx(16.0f), dpToPx(13.0f), dpToPx(16.0f), dpToPx(13.0f));
        GradientDrawable gradientDrawable2 = new GradientDrawable();
        gradientDrawable2.setColor(ContextCompat.getColor(getContext(), R.color.chrome_surface_3));
        gradientDrawable2.setCornerRadius(dpToPx(14.0f));
        editText.setBackground(gradientDrawable2);
        optionRow.addView(editText, paramsWithTopMargin(dpToPx(16.0f)));
        editText.setOnEditorActionListener(new EditorActionHandler(this, 0));
        editText.addTextChangedListener(new SearchTextWatcher(this, 1));
        TextView textView3 = new TextView(documentActivity);
        this.errorView = textView3;
        textView3.setText(R.string.chrome_password_wrong);
        textView3.setTextSize(12.0f);
        textView3.setTextColor(ContextCompat.getColor(documentActivity, R.color.chrome_danger));
        textView3.setPadding(dpToPx(4.0f), dpToPx(6.0f), dpToPx(4.0f), 0);
        // Stays hidden until submitPassword rejects a password; while GONE it takes no space in
        // the card.
        textView3.setVisibility(View.GONE);
        optionRow.addView(textView3, paramsWithTopMargin(0));
        LinearLayout linearLayout = new LinearLayout(documentActivity);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setGravity(Gravity.END);
        optionRow.addView(linearLayout, paramsWithTopMargin(dpToPx(22.0f)));
        TextView createButton = createButton(documentActivity);
        createButton.setText(R.string.chrome_cancel);
        createButton.setTextColor(ContextCompat.getColor(documentActivity, R.color.chrome_text_2));
        createButton.setBackground(roundedBackground(R.color.chrome_surface_3, R.color.chrome_hairline_strong));
        // Kind 0 closes the dialog and runs onDismiss, the same as a back press.
        createButton.setOnClickListener(new DialogClickHandler(this, 0));
        // Both buttons have zero width and weight 1, so they split the row equally; the open
        // button's start margin makes the gap between them.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, -2, 1.0f);
        layoutParams.setMarginStart(0);
        linearLayout.addView(createButton, layoutParams);
        TextView createButton2 = createButton(documentActivity);
        createButton2.setText(R.string.chrome_password_open);
        createButton2.setTextColor(ContextCompat.getColor(documentActivity, R.color.chrome_text));
        createButton2.setBackground(roundedBackground(R.color.chrome_accent, R.color.chrome_accent));
        // Kind 1 sends the open button to submitPassword, the same as the Done key.
        createButton2.setOnClickListener(new DialogClickHandler(this, 1));
        int buttonGap = dpToPx(10.0f);
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(0, -2, 1.0f);
        layoutParams2.setMarginStart(buttonGap);
        linearLayout.addView(createButton2, layoutParams2);
        // The card is centred in the scrim with 24 dp side margins and takes only the height of
        // its content.
        FrameLayout.LayoutParams layoutParams3 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        layoutParams3.leftMargin = dpToPx(24.0f);
        layoutParams3.rightMargin = dpToPx(24.0f);
        frameLayout.addView(optionRow, layoutParams3);
        setContentView(frameLayout);
        Window window = getWindow();
        if (window != null) {
            // Resize for the keyboard and show it right away
            window.setSoftInputMode(20);
        }
    }

    /**
     * Full-width params for the card's vertical stack; topMargin must already be in pixels.
     */
    public static LinearLayout.LayoutParams paramsWithTopMargin(int topMargin) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = topMargin;
        return layoutParams;
    }

    /**
     * Rounded rectangle with the medium corner radius and a 1 dp border; both arguments are color
     * resource ids, resolved against the dialog's context.
     */
    public final GradientDrawable roundedBackground(int fillColorRes, int strokeColorRes) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(ContextCompat.getColor(getContext(), fillColorRes));
        gradientDrawable.setCornerRadius(getContext().getResources().getDimension(R.dimen.chrome_radius_md));
        gradientDrawable.setStroke(dpToPx(1.0f), ContextCompat.getColor(getContext(), strokeColorRes));
        return gradientDrawable;
    }

    /**
     * Styles a text view as a button with centred bold text, a minimum size of 104 by 48 dp, and
     * clickable and focusable set; the caller supplies the text, colors, background and listener.
     */
    public final TextView createButton(DocumentActivity documentActivity) {
        TextView textView = new TextView(documentActivity);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(14.0f);
        textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
        textView.setMinWidth(dpToPx(104.0f));
        textView.setMinimumHeight(dpToPx(48.0f));
        textView.setPadding(dpToPx(18.0f), dpToPx(12.0f), dpToPx(18.0f), dpToPx(12.0f));
        textView.setClickable(true);
        textView.setFocusable(true);
        return textView;
    }

    /**
     * Checks the typed password against the activity's document, and on success makes that
     * document the opened one and builds its views. The document must be an AnnotationEditor, or
     * the casts throw. On success the dialog marks itself dismissed and closes without running
     * onDismiss. On any failure, including a null listener, the error line is shown and the dialog
     * stays open for another try.
     */
    public final void submitPassword() {
        AnnotationEditor annotationEditor;
        if (this.dismissed) {
            return;
        }
        EditText editText = this.passwordField;
        // A null text is treated as the empty password and is still passed to authenticate.
        String password = editText.getText() != null ? editText.getText().toString() : "";
        DocumentActivityRef documentActivityRef = this.listener;
        if (documentActivityRef != null) {
            DocumentActivity documentActivity = documentActivityRef.activity;
            AnnotationEditor annotationEditor2 = (AnnotationEditor) documentActivity.document;
            if (annotationEditor2.pdfCore.authenticate(password)) {
                // The document becomes the opened one and gets a holder for the activity before
                // setupViews is called, so both are in place when that call runs.
                documentActivity.openedDocument = documentActivity.document;
                annotationEditor = (AnnotationEditor) documentActivity.document;
                annotationEditor.viewHost = new DocumentActivityHolder(documentActivity);
                documentActivity.setupViews();
                // Set before dismiss, so a Done or a click that arrives while the dialog is
                // closing is ignored.
                this.dismissed = true;
                dismiss();
                return;
            }
        }
        this.errorView.setVisibility(View.VISIBLE);
    }

    /**
     * Back closes the dialog the same way as the cancel button, and only once. super is not
     * called, so the dialog's own back handling never runs.
     */
    @Override
    public final void onBackPressed() {
        if (this.dismissed) {
            return;
        }
        this.dismissed = true;
        dismiss();
        DocumentEventRunnable documentEventRunnable = this.onDismiss;
        if (documentEventRunnable != null) {
            documentEventRunnable.run();
        }
    }

    /**
     * Focuses the password field each time the dialog starts, so typing goes straight into it.
     */
    @Override
    public final void onStart() {
        super.onStart();
        this.passwordField.requestFocus();
    }
}
