/*
 * Checks that the ranker's suggestions for a Writer document include modernizing for the legacy
 * doc extension and leave it out for docx.
 */
package com.sysafen.ezteditor.feature.smartactions;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;
import org.junit.Test;

/** The editors' smart-action panel offers to modernize a legacy .doc, and not a .docx. */
public class SmartActionSuggestionsTest {

    @Test
    public void legacyDocumentIsOfferedModernizing() {
        assertTrue(offers(writer("doc"), SmartActionId.MODERNIZE));
        assertFalse(offers(writer("docx"), SmartActionId.MODERNIZE));
    }

    /**
     * Builds a Writer context in which only the extension varies between calls, so the two
     * assertions isolate its effect.
     */
    private static SmartDocumentContext writer(String extension) {
        return new SmartDocumentContext(SmartDocumentFamily.WRITER, "Quarterly report", extension,
                48_000L, 3, 900, 5_400, 0, 0, 0, 0, 1, 0, 0, 0, 0, -1, -1,
                "en", 0.9, "Quarterly report. Revenue grew in every region this quarter.",
                false, false, false, false, false);
    }

    /**
     * True as soon as any returned suggestion's definition has the given id, and false if the
     * whole list is searched without a match.
     */
    private static boolean offers(SmartDocumentContext context, SmartActionId id) {
        List<SmartSuggestion> suggestions = SmartActionRanker.INSTANCE.suggestions(context, null, 4);
        for (SmartSuggestion suggestion : suggestions) {
            if (suggestion.getDefinition().getId() == id) return true;
        }
        return false;
    }
}
