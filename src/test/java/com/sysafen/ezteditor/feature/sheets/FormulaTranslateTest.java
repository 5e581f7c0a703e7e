package com.sysafen.ezteditor.feature.sheets;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Copying or sorting a formula moves its relative references and keeps the absolute ones. */
public class FormulaTranslateTest {

    @Test
    public void shiftsRelativeReferencesOnly() {
        assertEquals("SUM(B3:C4)*$C$3+Sheet2!E$4&\"A1\"+LOG10(B3)",
                SheetRefsKt.sheetTranslateFormula("SUM(A2:B3)*$C$3+Sheet2!D$4&\"A1\"+LOG10(A2)", 1, 1));
        assertEquals("#REF!+1", SheetRefsKt.sheetTranslateFormula("A1+1", -1, 0));
    }
}
