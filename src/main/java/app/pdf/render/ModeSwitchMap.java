/*
 * Builds ordinal-to-case lookup tables for switch statements over TranslationPhase and
 * TranslationError. Each slot holds its ordinal plus one, and 0 means no case. Each assignment
 * sits in its own try block that catches NoSuchFieldError, so if a constant is missing at run time
 * its slot stays 0 instead of class initialisation failing. Only the TranslationPhase table is
 * stored in a field.
 */
package app.pdf.render;

/** Ordinal lookup table used by switches over enum constants. */
public abstract class ModeSwitchMap {
    public static final int[] $SwitchMap$pdfview$TranslationPhase;

    static {
        // The table is sized from the number of constants present at run time, not from a fixed
        // count.
        int[] stageMap = new int[TranslationPhase.values().length];
        try {
            stageMap[0] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            TranslationPhase stage = TranslationPhase.PREFLIGHT;
            stageMap[1] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            TranslationPhase stage = TranslationPhase.PREFLIGHT;
            stageMap[2] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            TranslationPhase stage = TranslationPhase.PREFLIGHT;
            stageMap[3] = 4;
        } catch (NoSuchFieldError e) {
        }
        try {
            TranslationPhase stage = TranslationPhase.PREFLIGHT;
            stageMap[4] = 5;
        } catch (NoSuchFieldError e) {
        }
        try {
            TranslationPhase stage = TranslationPhase.PREFLIGHT;
            stageMap[5] = 6;
        } catch (NoSuchFieldError e) {
        }
        int[] textMap = new int[TranslationError.values().length];
        try {
            textMap[0] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            TranslationError status = TranslationError.NO_SELECTABLE_TEXT;
            textMap[1] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            TranslationError status = TranslationError.NO_SELECTABLE_TEXT;
            textMap[2] = 3;
        } catch (NoSuchFieldError e) {
        }
        // The published field receives the TranslationPhase table, covering ordinals 0..5 as cases 1..6.
        $SwitchMap$pdfview$TranslationPhase = stageMap;
    }
}
