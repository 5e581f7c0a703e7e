package tools;

import android.content.Context;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.dispatch.PdfController;
import app.dispatch.ReaderAction;
import app.export.ExportImagesController;
import app.work.dispatch.TaskRunnable;
import chrome.BaseDialog;
import com.briteto.pdf.viewer.DocumentActivity;
import com.synedor.documentreader.wordoffice.R;
import shared.TaggedHolder;

/**
 * The More sheet's "protect with a password" step (action 13): one password field and a confirm
 * button. Confirming writes a password-protected copy of the document through the same flow as
 * the other More exports: the sheet is dismissed, {@link TaskRunnable} kind 6 keeps the password
 * on the activity and asks for the "-protected" output file, and the mode returns to VIEW.
 *
 * <p>The owner's payload is the {@link ExportImagesController} that showed the More sheet
 * (ChromeClickListener builds it as {@code new TaggedHolder(ctrl, 29)}).
 */
public final class ExportPreviewDialog extends BaseDialog {
    /** The password field; TaskRunner kind 27 focuses it and opens the soft keyboard once shown. */
    public final EditText inputField;
    /** Holds the More sheet's controller, which the confirmation goes back through. */
    public final TaggedHolder owner;

    public ExportPreviewDialog(Context context, TaggedHolder owner) {
        super(context, context.getString(R.string.set_password),
                context.getString(R.string.please_remember_the_password_otherwise_you_will_not_be_able_to_open_this_file));
        this.owner = owner;

        inputField = new EditText(context);
        inputField.setSingleLine(true);
        inputField.setHint(R.string.protect_password_hint);
        inputField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        contentLayout.addView(inputField, new LinearLayout.LayoutParams(-1, -2));

        TextView confirm = new TextView(context);
        confirm.setText(R.string.set_password);
        confirm.setGravity(Gravity.CENTER);
        confirm.setMinimumHeight(dp(48f));
        LinearLayout.LayoutParams confirmParams = new LinearLayout.LayoutParams(-1, -2);
        confirmParams.topMargin = dp(14f);
        contentLayout.addView(confirm, confirmParams);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });
    }

    /**
     * Starts the protected export with the typed password. An empty password protects nothing,
     * so the field asks again instead. The one field gives both the open and the owner password.
     */
    public void confirm() {
        String password = inputField.getText().toString();
        if (password.isEmpty()) {
            inputField.setError(getContext().getString(R.string.protect_password_hint));
            return;
        }
        ExportImagesController ctrl = (ExportImagesController) owner.payload;
        if (ctrl.host != null) {
            ctrl.host.dismiss(2);
        }
        PdfController controller = ctrl.callback;
        if (controller == null) {
            return;
        }
        DocumentActivity activity = controller.actionHandler.activity;
        // As with the other More exports, nothing is written unless a document is loaded; the
        // mode returns to VIEW either way.
        if (activity.ensureEditable()) {
            new TaskRunnable(activity, password, password).run();
        }
        controller.modes.switchMode(ReaderAction.VIEW);
    }

    private int dp(float value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics()));
    }
}
