/*
 * Zips one word/document.xml entry into an in-memory package, locks it with
 * OfficeCrypto.protectOoxml and feeds the locked bytes back through probe and prepare. probe must
 * report an OOXML protection that needs a password; prepare with the same password must return the
 * zipped bytes, and with any other password must throw WrongPassword.
 */
package com.sysafen.ezteditor.core.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.junit.Test;

/** Saving a document with a password, then opening it again: the password protects it and restores it. */
public class OfficeCryptoTest {
    @Test
    public void protectedPackageOpensOnlyWithItsPassword() throws Exception {
        ByteArrayOutputStream zipBytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(zipBytes)) {
            zip.putNextEntry(new ZipEntry("word/document.xml"));
            StringBuilder body = new StringBuilder("<w:document>");
            // Each paragraph is about 25 characters, so 2000 of them give the entry roughly 50,000
            // characters before compression.
            for (int i = 0; i < 2000; i++) body.append("<w:p>paragraph ").append(i).append("</w:p>");
            zip.write(body.append("</w:document>").toString().getBytes("UTF-8"));
            zip.closeEntry();
        }
        // The try block has already closed the ZipOutputStream, so clear holds the finished
        // archive.
        byte[] clear = zipBytes.toByteArray();

        byte[] locked = OfficeCrypto.INSTANCE.protectOoxml(clear, "s3cret");

        OfficeCrypto.Protection probe = OfficeCrypto.INSTANCE.probe(locked, "report.docx");
        assertEquals(OfficeProtectionType.OOXML, probe.getType());
        assertTrue(probe.getPasswordRequired());
        // assertArrayEquals compares byte for byte, so unlocking must restore the archive exactly,
        // not just an equivalent document.
        assertArrayEquals(clear, OfficeCrypto.INSTANCE.prepare(locked, "report.docx", "s3cret"));
        try {
            OfficeCrypto.INSTANCE.prepare(locked, "report.docx", "wrong");
            fail("a wrong password must not open the document");
        } catch (Exception expected) {
            // The document stays locked.
            assertTrue(expected instanceof OfficeCryptoException.WrongPassword);
        }
    }
}
