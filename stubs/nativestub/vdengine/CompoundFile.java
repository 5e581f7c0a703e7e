// Part of the stand-in for libvdengine (see ShadowVdSheetNative): reads the stream names of an OLE
// compound file (CFB), the container of legacy .doc, .xls, .ppt and .hwp files.
package nativestub.vdengine;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** The directory entry names of a compound file, or none when the bytes are not one. */
final class CompoundFile {
    private static final long SIGNATURE = 0xE11AB1A1E011CFD0L;
    private static final int END_OF_CHAIN = -2;

    private CompoundFile() {
    }

    static List<String> entryNames(byte[] data) {
        List<String> names = new ArrayList<>();
        if (data == null || data.length < 512) return names;
        ByteBuffer b = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        if (b.getLong(0) != SIGNATURE) return names;
        int sectorSize = 1 << b.getShort(0x1E);
        int fatSectors = b.getInt(0x2C);
        int directoryStart = b.getInt(0x30);
        // The first 109 FAT sector numbers stand in the header; larger files are not needed here.
        int[] fat = new int[Math.min(fatSectors, 109) * sectorSize / 4];
        for (int i = 0; i < Math.min(fatSectors, 109); i++) {
            int sector = b.getInt(0x4C + i * 4);
            long offset = (long) (sector + 1) * sectorSize;
            for (int j = 0; j < sectorSize / 4 && offset + j * 4L + 4 <= data.length; j++) {
                fat[i * sectorSize / 4 + j] = b.getInt((int) (offset + j * 4L));
            }
        }
        int sector = directoryStart;
        for (int guard = 0; sector >= 0 && guard < 10000; guard++) {
            long offset = (long) (sector + 1) * sectorSize;
            for (int e = 0; e < sectorSize / 128; e++) {
                long entry = offset + e * 128L;
                if (entry + 128 > data.length) return names;
                int nameBytes = b.getShort((int) entry + 0x40);
                if (nameBytes >= 2 && nameBytes <= 64) {
                    names.add(new String(data, (int) entry, nameBytes - 2, StandardCharsets.UTF_16LE));
                }
            }
            sector = sector < fat.length ? fat[sector] : END_OF_CHAIN;
        }
        return names;
    }
}
