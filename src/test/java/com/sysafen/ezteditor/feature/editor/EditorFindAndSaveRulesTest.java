/*
 * Checks two editor rules as plain calls, with no Android runtime. FindRevealPolicy.delta turns a
 * match rectangle (left, top, right, bottom), a viewport size and side, top and bottom margins
 * into the scroll that brings the match inside the band the margins leave.
 * editorSourceFormatForOpen picks a source format from the bytes and the file name.
 * canOverwriteEditorSource decides whether Save may write back over the source or must go to Save
 * As.
 */
package com.sysafen.ezteditor.feature.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.junit.Test;

/** Word editor rules: how far a find match scrolls into view, and which sources Save may overwrite. */
public class EditorFindAndSaveRulesTest {

    @Test
    public void findMatchScrollsIntoTheBandInsideTheMargins() {
        FindRevealPolicy policy = FindRevealPolicy.INSTANCE;
        // Viewport 100 x 200, side margins 10, top 20, bottom 30: the band is x 10..90, y 20..170.
        FindRevealDelta below = policy.delta(30f, 180f, 60f, 190f, 100f, 200f, 10f, 20f, 30f);
        // x 30..60 already lies inside 10..90, so there is no sideways scroll.
        assertEquals(0f, below.getDx(), 0f);
        // The match spans y 180..190, below the band's bottom at 200 − 30 = 170, so it scrolls
        // down by 190 − 170 = 20.
        assertEquals(20f, below.getDy(), 0f);
        // Its right edge, 120, passes 90 by 30, and its top, 5, sits 15 above 20: dx 30 and dy
        // −15.
        FindRevealDelta aboveRight = policy.delta(95f, 5f, 120f, 15f, 100f, 200f, 10f, 20f, 30f);
        assertEquals(30f, aboveRight.getDx(), 0f);
        assertEquals(-15f, aboveRight.getDy(), 0f);
        // Taller than the band: its top goes to the band's top.
        assertEquals(30f, policy.delta(30f, 50f, 60f, 400f, 100f, 200f, 10f, 20f, 30f).getDy(), 0f);
        // With a zero viewport width nothing scrolls, even for a match far outside the band.
        FindRevealDelta none = policy.delta(30f, 500f, 60f, 510f, 0f, 200f, 10f, 20f, 30f);
        assertEquals(0f, none.getDx(), 0f);
        assertEquals(0f, none.getDy(), 0f);
    }

    @Test
    public void onlyDocxAndTxtWithAPathAreOverwrittenLegacyDocGoesToSaveAs() throws Exception {
        // A minimal zip with a single word/document.xml entry. The stream is closed before
        // toByteArray so the zip is complete.
        ByteArrayOutputStream zipBytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(zipBytes)) {
            zip.putNextEntry(new ZipEntry("word/document.xml"));
            zip.write("<w:document/>".getBytes("UTF-8"));
            zip.closeEntry();
        }
        byte[] docx = zipBytes.toByteArray();
        byte[] cfb = {(byte) 0xD0, (byte) 0xCF, 0x11, (byte) 0xE0, (byte) 0xA1, (byte) 0xB1, 0x1A, (byte) 0xE1, 0, 0};
        // Zip content with a .docx name opens as DOCX.
        assertEquals(EditorSourceFormat.DOCX, EditorViewModelKt.editorSourceFormatForOpen(docx, "a.docx"));
        // The same zip bytes under an upper-case .DOC name open as LEGACY_DOC, so the name alone
        // can send a file to the legacy format.
        assertEquals(EditorSourceFormat.LEGACY_DOC, EditorViewModelKt.editorSourceFormatForOpen(docx, "renamed.DOC"));
        // The cfb bytes open as LEGACY_DOC even under a .docx name: here the content decides.
        assertEquals(EditorSourceFormat.LEGACY_DOC, EditorViewModelKt.editorSourceFormatForOpen(cfb, "a.docx"));
        // Plain text bytes with a .txt name open as TXT.
        assertEquals(EditorSourceFormat.TXT, EditorViewModelKt.editorSourceFormatForOpen("hello".getBytes("UTF-8"), "notes.txt"));

        // Overwriting needs a non-null source, a DOCX or TXT format and a false last argument.
        // Each of the last three calls breaks exactly one of these and is refused.
        assertTrue(EditorViewModelKt.canOverwriteEditorSource("content://d/a.docx", EditorSourceFormat.DOCX, false));
        assertTrue(EditorViewModelKt.canOverwriteEditorSource("content://d/n.txt", EditorSourceFormat.TXT, false));
        assertFalse(EditorViewModelKt.canOverwriteEditorSource("content://d/a.doc", EditorSourceFormat.LEGACY_DOC, false));
        assertFalse(EditorViewModelKt.canOverwriteEditorSource(null, EditorSourceFormat.DOCX, false));
        assertFalse(EditorViewModelKt.canOverwriteEditorSource("content://d/a.doc", EditorSourceFormat.DOCX, true));
    }
}
