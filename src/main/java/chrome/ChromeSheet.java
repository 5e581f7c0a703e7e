package chrome;

/**
 * A sheet of the PDF viewer's chrome (colour picker, comment thread, search results): a
 * {@link DialogHandle} that also takes the back key and can be slid away.
 */
public interface ChromeSheet extends DialogHandle {

    /**
     * Offers the back key to the sheet: true when the sheet used it (closed a page of its own or
     * itself), false when the press should go on to the viewer.
     */
    boolean handleBack();

    /**
     * Slides the sheet away for {@code reason} (1 the user cancelled, 2 its work is done); a
     * plain sheet simply closes.
     */
    default void hide(int reason) {
        dismiss(reason);
    }
}
