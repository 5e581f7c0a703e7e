package translate;

/**
 * Makes the translators of the translation component; built once the library has started.
 * {@code flags} and {@code kind} are the options the component was registered with.
 */
public final class TranslatorFactory {

    public final byte flags;
    public final int kind;

    public TranslatorFactory(byte flags, int kind) {
        this.flags = flags;
        this.kind = kind;
    }
}
