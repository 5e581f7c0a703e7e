package com.pelnobex.pdf.info.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Checkable;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnobex.Ebook;

/**
 * Steps of the book info screen's dialogs: its close and apply buttons, the text dialogs (look a
 * text up on the web, share it, add it as a tag), yes/no questions, folding sections, and text
 * fields that show what a dialog answered. A text dialog's step answers true when it took the
 * text (the dialog then closes) and false for a blank one (the dialog stays open).
 */
public final class Dialogs {
    private Dialogs() {
    }

    /** The close button: the screen goes away. */
    public static void onActivityClick(Activity activity, View view) {
        activity.finish();
    }

    /** The apply button: the screen is built again, so changed settings (theme, colours) show. */
    public static void onActivityActionClick(Activity activity, View view) {
        activity.recreate();
    }

    /** "Search the web" for a text (an author, a title). */
    public static boolean onDialogTextResult(Activity activity, String text, Dialog dialog) {
        if (TextUtils.isEmpty(text) || text.trim().isEmpty()) {
            return false;
        }
        activity.startActivity(new Intent(Intent.ACTION_WEB_SEARCH).putExtra(SearchManager.QUERY, text.trim()));
        dialog.dismiss();
        return true;
    }

    /** "Share" a text through the apps that take plain text. */
    public static boolean onDialogTextConfirm(Activity activity, String text, Dialog dialog) {
        if (TextUtils.isEmpty(text) || text.trim().isEmpty()) {
            return false;
        }
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text.trim());
        activity.startActivity(Intent.createChooser(send, null));
        dialog.dismiss();
        return true;
    }

    /** A new tag typed for the book: it is added to the tags row, whose rows are TextViews. */
    public static boolean onLayoutDialogResult(Activity activity, LinearLayout tags, String text, Dialog dialog) {
        if (TextUtils.isEmpty(text) || text.trim().isEmpty()) {
            return false;
        }
        TextView tag = new TextView(activity);
        tag.setText(text.trim());
        tags.addView(tag);
        dialog.dismiss();
        return true;
    }

    /**
     * A button that asks first: the question (the button's text) comes up with OK and Cancel, and
     * {@code answer} is told which one was chosen.
     */
    public static void onRunnableActivityClick(RunnableBoolean answer, Activity activity, View view) {
        new AlertDialog.Builder(activity)
                .setMessage(view instanceof TextView ? ((TextView) view).getText() : null)
                .setPositiveButton(android.R.string.ok, (d, which) -> answer.run(true))
                .setNegativeButton(android.R.string.cancel, (d, which) -> answer.run(false))
                .show();
    }

    /** A switch row (told whether it is now on) or a plain button (always a yes). */
    public static void onRunnableBooleanClick(RunnableBoolean answer, View view) {
        answer.run(!(view instanceof Checkable) || ((Checkable) view).isChecked());
    }

    /** A section header: the section opens or folds; folding also puts the keyboard away. */
    public static void onLayoutClick(Activity activity, LinearLayout section, View view) {
        boolean open = section.getVisibility() == View.VISIBLE;
        section.setVisibility(open ? View.GONE : View.VISIBLE);
        if (open) {
            InputMethodManager keyboard = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            keyboard.hideSoftInputFromWindow(section.getWindowToken(), 0);
        }
    }

    /** A result with no field to show it: it shows briefly on screen. */
    public static void onStringResult(String text) {
        Toast.makeText(Ebook.INSTANCE.getContext(), text, Toast.LENGTH_SHORT).show();
    }

    /** A choice button: the field shows the chosen text. */
    public static void onTextViewClick(String text, TextView field, View view) {
        field.setText(text);
    }

    /** A choice that can be taken back: tapping the chosen one again clears the field. */
    public static void onTextViewActionClick(String text, TextView field, View view) {
        field.setText(TextUtils.equals(field.getText(), text) ? "" : text);
    }

    /** The field shows the dialog's answer as it is. */
    public static void setResultText(TextView field, String text) {
        field.setText(text);
    }

    /** The field shows the answer, and is hidden while there is none. */
    public static void applyResultText(TextView field, String text) {
        field.setText(text);
        field.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }
}
