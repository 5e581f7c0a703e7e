/*
 * Writes a three-sector compound file into a byte array by hand, with one stream entry whose name
 * the caller picks. The test then checks the number SheetSession.Companion.sniffCfb returns for
 * each of three stream names and for bytes that are not a compound file at all.
 */
package com.sysafen.ezteditor.core.engine;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;

/** Telling which legacy Office format a compound file holds, as the converters do before opening it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LegacyFormatSniffTest {

    /** A minimal compound file: header, one FAT sector, one directory sector with the root and one stream. */
    private static byte[] compoundFile(String streamName) {
        // Three 512-byte sectors: the header at offset 0, the FAT at 512 and the directory at
        // 1024; every number is written little-endian.
        ByteBuffer b = ByteBuffer.allocate(512 * 3).order(ByteOrder.LITTLE_ENDIAN);
        b.putLong(0, 0xE11AB1A1E011CFD0L);
        b.putShort(0x1E, (short) 9);
        b.putInt(0x2C, 1);
        b.putInt(0x30, 1);
        // 109 four-byte entries from 0x4C end exactly at 512 (76 + 436); only the first is set, to
        // 0, and the rest hold -1.
        for (int i = 0; i < 109; i++) b.putInt(0x4C + i * 4, i == 0 ? 0 : -1);
        // 128 four-byte entries fill the whole 512-byte FAT sector.
        for (int i = 0; i < 128; i++) b.putInt(512 + i * 4, i == 0 ? -3 : -2);
        String[] names = {"Root Entry", streamName};
        for (int e = 0; e < names.length; e++) {
            byte[] name = names[e].getBytes(StandardCharsets.UTF_16LE);
            for (int i = 0; i < name.length; i++) b.put(1024 + e * 128 + i, name[i]);
            // Each directory entry takes 128 bytes; the length field at 0x40 counts the UTF-16LE
            // name bytes plus 2, so Workbook, 8 characters or 16 bytes, stores 18.
            b.putShort(1024 + e * 128 + 0x40, (short) (name.length + 2));
        }
        return b.array();
    }

    @Test
    public void sniffCfbTellsWordExcelAndPowerPoint() {
        assertEquals(1, SheetSession.Companion.sniffCfb(compoundFile("WordDocument")));
        assertEquals(2, SheetSession.Companion.sniffCfb(compoundFile("Workbook")));
        assertEquals(3, SheetSession.Companion.sniffCfb(compoundFile("PowerPoint Document")));
        // Plain text, not a compound file, gives 0.
        assertEquals(0, SheetSession.Companion.sniffCfb("not a compound file".getBytes(StandardCharsets.UTF_8)));
    }
}
