/*
 * Resolves file names to MIME types and MIME types back to extensions, trying Android's system
 * MimeTypeMap first and falling back to a static table of extra extension-to-MIME pairs. Both
 * public methods read the same shared table: getMimeType looks it up by key, and getExtension
 * scans it by value. The table is filled once in the static initializer and is public and mutable,
 * so any code that adds entries changes the results of both lookups. Neither method keeps state of
 * its own beyond that table.
 */
package com.ixronia.query.files;

import android.webkit.MimeTypeMap;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Класс для работы с MIME-типами файлов.
 *
 * <p>Обеспечивает:</p>
 * <ul>
 *   <li>Получение расширения по MIME-типу</li>
 *   <li>Получение MIME-типа по имени файла</li>
 *   <li>Поддержку как системного {@link MimeTypeMap}, так и кастомных соответствий</li>
 * </ul>
 *
 * @see android.webkit.MimeTypeMap
 */
public class MimeTypes {

    /**
     * Wildcard that getMimeType returns when neither lookup knows the extension; it differs from
     * the null that getMimeType returns for directories and blank names.
     */
    public static final String ALL_MIME_TYPES = "*/*";

    /**
     * Карта "расширение -> MIME-тип", дополняющая {@link MimeTypeMap}
     * (книги, аудио, архивы и т.д.).
     */
    public static final HashMap<String, String> extensionToMimeType = new HashMap<>(91);

    static {
        // --- Text / code / docs ---
        extensionToMimeType.put("asm", "text/x-asm");
        // getMimeType consults this table only after MimeTypeMap returns null, so an entry here
        // takes effect only for extensions the system table lacks; getExtension reads the same
        // entries in reverse, value to key.
        extensionToMimeType.put("json", "application/json");
        extensionToMimeType.put("js", "application/javascript");
        // Many keys share text/plain, so a reverse lookup of text/plain that reaches this table
        // returns whichever of them the HashMap iterates first, and that order is not the
        // insertion order.
        extensionToMimeType.put("def", "text/plain");
        extensionToMimeType.put("in", "text/plain");
        extensionToMimeType.put("rc", "text/plain");
        extensionToMimeType.put("list", "text/plain");
        extensionToMimeType.put("log", "text/plain");
        extensionToMimeType.put("pl", "text/plain");
        extensionToMimeType.put("prop", "text/plain");
        extensionToMimeType.put("properties", "text/plain");
        extensionToMimeType.put("ini", "text/plain");
        extensionToMimeType.put("md", "text/markdown");

        // --- eBooks / комиксы / OPDS ---
        extensionToMimeType.put("epub", "application/epub+zip");
        extensionToMimeType.put("ibooks", "application/x-ibooks+zip");
        extensionToMimeType.put("prc", "application/x-mobipocket-ebook");
        extensionToMimeType.put("mobi", "application/x-mobipocket-ebook");
        extensionToMimeType.put("fb2", "application/x-fictionbook+xml");
        extensionToMimeType.put("azw", "application/vnd.amazon.ebook");
        extensionToMimeType.put("azw3", "application/vnd.amazon.mobi8-ebook");
        extensionToMimeType.put("djvu", "image/vnd.djvu");
        extensionToMimeType.put("cbz", "application/x-cbz");
        extensionToMimeType.put("cbr", "application/x-cbr");
        // OPDS / календарь / почта
        extensionToMimeType.put("opds", "application/atom+xml;profile=opds-catalog");
        extensionToMimeType.put("opds.json", "application/opds+json");
        extensionToMimeType.put("ifb", "text/calendar");
        extensionToMimeType.put("eml", "message/rfc822");
        extensionToMimeType.put("msg", "application/vnd.ms-outlook");

        // --- Архивы / сжатие ---
        extensionToMimeType.put("ace", "application/x-ace-compressed");
        extensionToMimeType.put("bz", "application/x-bzip");
        extensionToMimeType.put("bz2", "application/x-bzip2");
        extensionToMimeType.put("cab", "application/vnd.ms-cab-compressed");
        extensionToMimeType.put("gz", "application/x-gzip");
        extensionToMimeType.put("7z", "application/x-7z-compressed");
        extensionToMimeType.put("lrf", "application/octet-stream");
        extensionToMimeType.put("jar", "application/java-archive");
        extensionToMimeType.put("xz", "application/x-xz");
        extensionToMimeType.put("lzma", "application/x-lzma");
        extensionToMimeType.put("Z", "application/x-compress");

        // --- Исполняемые/скрипты ---
        extensionToMimeType.put("bat", "application/x-msdownload");
        extensionToMimeType.put("ksh", "text/plain");
        extensionToMimeType.put("sh", "application/x-sh");

        // --- БД / шрифты ---
        extensionToMimeType.put("db", "application/octet-stream");
        extensionToMimeType.put("db3", "application/octet-stream");
        extensionToMimeType.put("otf", "application/x-font-otf");
        extensionToMimeType.put("ttf", "application/x-font-ttf");
        extensionToMimeType.put("psf", "application/x-font-linux-psf");

        // --- Изображения ---
        extensionToMimeType.put("cgm", "image/cgm");
        extensionToMimeType.put("btif", "image/prs.btif");
        extensionToMimeType.put("dwg", "image/vnd.dwg");
        extensionToMimeType.put("dxf", "image/vnd.dxf");
        extensionToMimeType.put("fbs", "image/vnd.fastbidsheet");
        extensionToMimeType.put("fpx", "image/vnd.fpx");
        extensionToMimeType.put("fst", "image/vnd.fst");
        //noinspection SpellCheckingInspection
        extensionToMimeType.put("mdi", "image/vnd.ms-mdi");
        extensionToMimeType.put("npx", "image/vnd.net-fpx");
        extensionToMimeType.put("xif", "image/vnd.xiff");
        extensionToMimeType.put("pct", "image/x-pict");
        extensionToMimeType.put("pic", "image/x-pict");
        extensionToMimeType.put("gif", "image/gif");

        // --- Аудио ---
        extensionToMimeType.put("adp", "audio/adpcm");
        extensionToMimeType.put("au", "audio/basic");
        extensionToMimeType.put("snd", "audio/basic");
        // m2a and m3a both map to audio/mpeg, and spx and opus share audio/ogg with oga, so
        // reverse lookups of these types pick one key by iteration order.
        extensionToMimeType.put("m2a", "audio/mpeg");
        extensionToMimeType.put("m3a", "audio/mpeg");
        extensionToMimeType.put("oga", "audio/ogg");
        extensionToMimeType.put("spx", "audio/ogg");
        extensionToMimeType.put("aac", "audio/x-aac");
        extensionToMimeType.put("mka", "audio/x-matroska");
        extensionToMimeType.put("opus", "audio/ogg");

        // --- Видео ---
        extensionToMimeType.put("jpgv", "video/jpeg");
        extensionToMimeType.put("jpgm", "video/jpm");
        extensionToMimeType.put("jpm", "video/jpm");
        extensionToMimeType.put("mj2", "video/mj2");
        extensionToMimeType.put("mjp2", "video/mj2");
        extensionToMimeType.put("mpa", "video/mpeg");
        extensionToMimeType.put("ogv", "video/ogg");
        extensionToMimeType.put("flv", "video/x-flv");
        extensionToMimeType.put("mkv", "video/x-matroska");
        extensionToMimeType.put("mts", "video/mp2t");
    }

    /**
     * Возвращает (примерное) расширение файла по MIME-типу.
     * Работает в паре с {@link android.webkit.MimeTypeMap}, а также проверяет кастомные соответствия.
     *
     * @param mimeType MIME-тип (например, {@code "image/png"})
     * @return расширение без точки (например, {@code "png"}) или {@code null}, если определить не удалось
     */
    public static String getExtension(String mimeType) {
        // Null or empty input returns null before MimeTypeMap is touched.
        if (mimeType == null || mimeType.isEmpty()) return null;

        // 1) Сначала — системный справочник
        String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
        // A system answer always wins, and the table is scanned only when the system returns null;
        // the scan compares values ignoring case and returns the first matching key. For example,
        // "application/x-7z-compressed" gives "7z" if the system has no mapping, and an unknown
        // type gives null.
        if (ext != null) return ext;

        // 2) Затем — наш кастомный реверс (сравниваем по значению MIME)
        return extensionToMimeType.entrySet().stream()
                .filter(entry -> mimeType.equalsIgnoreCase(entry.getValue()))
                .findFirst()
                .map(Map.Entry::getKey)
                .orElse(null);
    }

    /**
     * Определяет MIME-тип файла по его имени.
     *
     * <p>Стратегия:</p>
     * <ol>
     *   <li>Берём расширение после последней точки</li>
     *   <li>Пытаемся найти в {@link MimeTypeMap}</li>
     *   <li>Если не нашли — пробуем наш локальный {@link #extensionToMimeType}</li>
     *   <li>Если ни там, ни там — возвращаем {@link #ALL_MIME_TYPES}</li>
     * </ol>
     *
     * @param fileName    имя файла (или путь)
     * @param isDirectory если {@code true}, MIME-тип не определяется и возвращается {@code null}
     * @return MIME-тип или {@code null}, если имя пустое или {@code isDirectory == true}
     */
    public static String getMimeType(String fileName, boolean isDirectory) {
        // Directories and null or empty names return null, never ALL_MIME_TYPES, so callers can
        // tell "not a file" apart from "unknown type".
        if (isDirectory || fileName == null || fileName.isEmpty()) return null;

        String extension = null;
        // Only the text after the last dot counts, and it is lowercased with Locale.ROOT so the
        // result does not depend on the device language. For example, "Report.TAR.GZ" gives "gz",
        // which then maps to a gzip type.
        int lastDotIndex = fileName.lastIndexOf('.');
        if (lastDotIndex != -1) {
            extension = fileName.substring(lastDotIndex + 1).toLowerCase(Locale.ROOT);
        }

        // 1) Пытаемся найти в системном MimeTypeMap
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        // When the name has no dot, extension stays null and is passed as is to both lookups.
        if (mimeType != null) return mimeType;

        // 2) Затем смотрим в наш локальный словарь
        mimeType = extensionToMimeType.get(extension);
        if (mimeType == null && lastDotIndex != -1) {
            mimeType = extensionToMimeType.get(fileName.substring(lastDotIndex + 1));
        }
        // No null key is ever put into the table, so a null extension misses here and the method
        // ends with ALL_MIME_TYPES.
        if (mimeType != null) return mimeType;

        // 3) Иначе — универсальный MIME
        return ALL_MIME_TYPES;
    }
}
