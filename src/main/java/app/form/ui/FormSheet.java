/*
 * Lets callers show an error or toggle submitting on a sheet.
 */
package app.form.ui;

public interface FormSheet {
    void showError(CharSequence charSequence);

    void setSubmitting(boolean z);
}
