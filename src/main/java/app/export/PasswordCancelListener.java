package app.export;

/**
 * Listener of the reader's More sheet ({@link FrameData}): the sheet hands its taps to it, and
 * {@code ChromeClickListener} casts it back to the {@link ExportImagesController} that set itself
 * as the listener to run the tapped action (export, convert, share, print, password...).
 */
public interface PasswordCancelListener {
}
