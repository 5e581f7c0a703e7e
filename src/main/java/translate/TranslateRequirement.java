package translate;

/**
 * A dependency the translator component declares so that it is built only after the
 * translation library is available; it is looked up, not used.
 */
public interface TranslateRequirement {
}
