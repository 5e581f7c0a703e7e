package archive;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/** Zip archive helpers (a .docx is a zip of XML parts). */
public final class ZipUtils {
    private ZipUtils() {
    }

    /**
     * Extracts every entry of the archive under the target folder, keeping the entries' folders
     * (word/document.xml lands in target/word/). An entry whose path would leave the folder
     * ("../x") is refused with an IOException.
     */
    public static void unzip(File zipFile, File targetDir) throws IOException {
        String root = targetDir.getCanonicalPath() + File.separator;
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(zipFile))) {
            byte[] buffer = new byte[8192];
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                File out = new File(targetDir, entry.getName());
                if (!out.getCanonicalPath().startsWith(root)) {
                    throw new IOException("Zip entry outside the target folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                File parent = out.getParentFile();
                if (parent != null) {
                    parent.mkdirs();
                }
                try (OutputStream os = new FileOutputStream(out)) {
                    copy(zip, os, buffer);
                }
            }
        }
    }

    /**
     * Packs every file under the folder into the archive, with paths relative to the folder
     * ("word/document.xml"), so unzip followed by zip gives back the same layout. The archive
     * itself and a top-level file named skipName are left out.
     */
    public static void zip(File sourceDir, File zipFile, String skipName) throws IOException {
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipFile))) {
            addEntries(zip, sourceDir, "", zipFile.getCanonicalFile(), skipName, new byte[8192]);
        }
    }

    private static void addEntries(ZipOutputStream zip, File dir, String prefix, File archive, String skipName, byte[] buffer) throws IOException {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = prefix + file.getName();
            if (file.getCanonicalFile().equals(archive) || name.equals(skipName)) {
                continue;
            }
            if (file.isDirectory()) {
                addEntries(zip, file, name + "/", archive, skipName, buffer);
                continue;
            }
            zip.putNextEntry(new ZipEntry(name));
            try (InputStream is = new FileInputStream(file)) {
                copy(is, zip, buffer);
            }
            zip.closeEntry();
        }
    }

    private static void copy(InputStream in, OutputStream out, byte[] buffer) throws IOException {
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }
}
