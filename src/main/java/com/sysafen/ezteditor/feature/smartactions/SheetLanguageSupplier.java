/*
 * Action bound to a sheet and one value whose type depends on kind: a TranslationLanguage for kind
 * 0, a SmartActionDefinition for kind 1, and a String code for any other kind. invoke casts the
 * value to that type and returns the sheet method's result.
 */
package com.sysafen.ezteditor.feature.smartactions;

import functions.Action;

public final class SheetLanguageSupplier implements Action {
    public final int kind;

    public final SmartActionsBottomSheet sheet;

    public final Object value;

    /**
     * This form always sets kind 1, so the definition reaches describeAction, which takes the
     * definition before the sheet.
     */
    public SheetLanguageSupplier(SmartActionDefinition value, SmartActionsBottomSheet sheet) {
        this.kind = 1;
        this.value = value;
        this.sheet = sheet;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0: { // translateTo
                return SmartActionsBottomSheet.translateTo(sheet, (TranslationLanguage) value);
            }
            case 1: { // describeAction
                return SmartActionsBottomSheet.describeAction((SmartActionDefinition) value, sheet);
            }
            default: { // languageForCode
                return SmartActionsBottomSheet.languageForCode(sheet, (String) value);
            }
        }
    }

    /**
     * General form; if the value's type does not match the kind, invoke throws ClassCastException.
     */
    public SheetLanguageSupplier(SmartActionsBottomSheet sheet, Object value, int kind) {
        this.kind = kind;
        this.sheet = sheet;
        this.value = value;
    }
}
