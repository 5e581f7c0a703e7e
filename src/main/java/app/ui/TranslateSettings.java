package app.ui;

/**
 * The translation settings component of the translation library's registry; the model download
 * factory is built with it.
 */
public final class TranslateSettings {
}
