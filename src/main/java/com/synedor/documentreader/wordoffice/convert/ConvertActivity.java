/*
 * Runs the inherited office screen with "tools" as its default office mode.
 */
package com.synedor.documentreader.wordoffice.convert;

import com.synedor.documentreader.wordoffice.office.EztOfficeActivity;

public class ConvertActivity extends EztOfficeActivity {
    @Override
    public String defaultOfficeMode() {
        return "tools";
    }

}
