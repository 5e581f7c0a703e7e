/*
 * Catalogs file kinds as static MimeGroups, each a list of extension and MIME type pairs. Lookups
 * run over values(), which gathers the plain groups by reflection, and compare one field of each
 * MimeItem exactly; a getter reference picks the field. One extension can map to several MIME
 * types and one MIME type to several extensions, and some keys sit in two groups, so a lookup
 * returns the first hit in reflection order. CompositeMimeGroup merges whole groups into one, as
 * DOCUMENTS does.
 */
package com.ixronia.query.files;

import androidx.annotation.NonNull;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Stream;

public class MimeGroups {
    public static final MimeGroup TXT = new MimeGroup("Plain Text",
            new MimeItem(".txt", "text/plain"));
    /**
     * Two items share ".rtf", so getExtensions(RTF) gives one entry while getMimetypes(RTF) keeps
     * both types.
     */
    public static final MimeGroup RTF = new MimeGroup("WordPad Document",
            new MimeItem(".rtf", "application/rtf"),
            new MimeItem(".rtf", "text/rtf"));
    public static final MimeGroup PDF = new MimeGroup("Adobe PDF Format",
            new MimeItem(".pdf", "application/pdf"));
    public static final MimeGroup DOC = new MimeGroup("Microsoft Word",
            new MimeItem(".doc", "application/msword"),
            new MimeItem(".docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document"));
    public static final MimeGroup XLS = new MimeGroup("Microsoft Excel",
            new MimeItem(".xls", "application/vnd.ms-excel"),
            new MimeItem(".xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"));
    public static final MimeGroup PPT = new MimeGroup("Microsoft PowerPoint",
            new MimeItem(".ppt", "application/vnd.ms-powerpoint"),
            new MimeItem(".pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation"));
    public static final MimeGroup DOC_ODT = new MimeGroup("OpenDocument text",
            new MimeItem(".odt", "application/vnd.oasis.opendocument.text"));
    public static final MimeGroup XLS_ODS = new MimeGroup("OpenDocument spreadsheet",
            new MimeItem(".ods", "application/vnd.oasis.opendocument.spreadsheet"));
    public static final MimeGroup PPT_ODP = new MimeGroup("OpenDocument presentation",
            new MimeItem(".odp", "application/vnd.oasis.opendocument.presentation"));
    public static final MimeGroup DOC_HANCOM = new MimeGroup("Hancom Word",
            new MimeItem(".hwp", "application/x-hwp"),
            new MimeItem(".hwpx", "application/hwp+zip"));
    public static final MimeGroup XLS_HANCOM = new MimeGroup("Hancom Excel",
            new MimeItem(".cell", "application/x-hcell"),
            new MimeItem(".cell", "application/haansoftcell"));
    public static final MimeGroup PPT_HANCOM = new MimeGroup("Hancom PowerPoint",
            new MimeItem(".show", "application/x-hshow"),
            new MimeItem(".show", "application/haansoftshow"));
    /**
     * Two extensions share one type, so getMimetypes(HTML) yields only "text/html".
     */
    public static final MimeGroup HTML = new MimeGroup("HTML Document",
            new MimeItem(".html", "text/html"),
            new MimeItem(".htm", "text/html"));
    public static final MimeGroup XML = new MimeGroup("XML document",
            new MimeItem(".xml", "application/xml"),
            new MimeItem(".xml", "text/xml"));
    public static final MimeGroup JSON = new MimeGroup("JSON File",
            new MimeItem(".json", "application/json"),
            new MimeItem(".json", "text/json"));
    public static final MimeGroup MARKDOWN = new MimeGroup("Markdown File",
            new MimeItem(".md", "text/markdown"));
    public static final MimeGroup EPUB = new MimeGroup("EPUB",
            new MimeItem(".epub", "application/epub+zip"));
    public static final MimeGroup PRB = new MimeGroup("PRB",
            new MimeItem(".prb", "application/x-palm-database"));
    /**
     * Shares its MIME type with MOBI, so findGroupByMimeType for that type returns whichever of
     * PRC and MOBI reflection lists first.
     */
    public static final MimeGroup PRC = new MimeGroup("PRC",
            new MimeItem(".prc", "application/x-mobipocket-ebook"));
    public static final MimeGroup MOBI = new MimeGroup("MOBI",
            new MimeItem(".mobi", "application/x-mobipocket-ebook"));
    public static final MimeGroup FB2 = new MimeGroup("FB2",
            new MimeItem(".fb2", "application/x-fictionbook+xml"));
    public static final MimeGroup AZW = new MimeGroup("AZW",
            new MimeItem(".azw", "application/vnd.amazon.ebook"),
            new MimeItem(".azw3", "application/vnd.amazon.mobi8-ebook"));
    public static final MimeGroup DJVU = new MimeGroup("DJVU",
            new MimeItem(".djvu", "image/vnd.djvu"),
            new MimeItem(".djvu", "application/x-djvu"));
    public static final MimeGroup CBZ = new MimeGroup("CBZ",
            new MimeItem(".cbz", "application/vnd.comicbook+zip"),
            new MimeItem(".cbz", "application/x-cbz"));
    public static final MimeGroup CBR = new MimeGroup("CBR",
            new MimeItem(".cbr", "application/vnd.comicbook-rar"),
            new MimeItem(".cbr", "application/x-cbr"));
    public static final MimeGroup OPDS = new MimeGroup("OPDS",
            new MimeItem(".opds", "application/atom+xml;profile=opds-catalog"));
    public static final MimeGroup IMAGE = new MimeGroup("IMAGE",
            new MimeItem(".jpg", "image/jpeg"),
            new MimeItem(".jpeg", "image/jpeg"),
            new MimeItem(".png", "image/png"),
            new MimeItem(".gif", "image/gif"),
            new MimeItem(".bmp", "image/bmp"),
            new MimeItem(".webp", "image/webp"),
            new MimeItem(".tiff", "image/tiff"),
            new MimeItem(".svg", "image/svg+xml"),
            new MimeItem(".ico", "image/x-icon"));
    /**
     * ".webm" appears in both AUDIO and VIDEO, so findGroupByExtension(".webm") gets whichever
     * group reflection lists first.
     */
    public static final MimeGroup AUDIO = new MimeGroup("AUDIO",
            new MimeItem(".mp3", "audio/mpeg"),
            new MimeItem(".aac", "audio/aac"),
            new MimeItem(".ogg", "audio/ogg"),
            new MimeItem(".wav", "audio/wav"),
            new MimeItem(".webm", "audio/webm"),
            new MimeItem(".flac", "audio/flac"),
            new MimeItem(".mid", "audio/midi"),
            new MimeItem(".midi", "audio/midi"));
    public static final MimeGroup VIDEO = new MimeGroup("VIDEO",
            new MimeItem(".mp4", "video/mp4"),
            new MimeItem(".mpeg", "video/mpeg"),
            new MimeItem(".mpg", "video/mpeg"),
            new MimeItem(".webm", "video/webm"),
            new MimeItem(".ogv", "video/ogg"),
            new MimeItem(".avi", "video/x-msvideo"),
            new MimeItem(".mov", "video/quicktime"),
            new MimeItem(".mkv", "video/x-matroska"));
    public static final MimeGroup CODE = new MimeGroup("CODE",
            new MimeItem(".js", "text/javascript"),
            new MimeItem(".js", "application/javascript"),
            new MimeItem(".sh", "application/x-sh"),
            new MimeItem(".py", "application/x-python-code"),
            new MimeItem(".class", "application/x-java-applet"),
            new MimeItem(".exe", "application/x-executable"),
            new MimeItem(".bin", "application/octet-stream"));
    public static final MimeGroup APK = new MimeGroup("APK",
            new MimeItem(".apk", "application/vnd.android.package-archive"));
    public static final MimeGroup ZIP = new MimeGroup("ARCHIVES",
            new MimeItem(".zip", "application/zip"),
            new MimeItem(".7z", "application/x-7z-compressed"),
            new MimeItem(".rar", "application/x-rar-compressed"),
            new MimeItem(".tar", "application/x-tar"),
            new MimeItem(".gz", "application/gzip"),
            new MimeItem(".gz", "application/x-gzip"),
            new MimeItem(".bz2", "application/x-bzip2"),
            new MimeItem(".xz", "application/x-xz"),
            new MimeItem(".jar", "application/java-archive"),
            new MimeItem(".deb", "application/x-debian-package"),
            new MimeItem(".iso", "application/x-iso9660-image"),
            new MimeItem(".dmg", "application/x-apple-diskimage"));
    /**
     * Built during static initialization from groups already assigned above it; naming a field
     * declared below would pass null and fail. It holds 1 + 2 + 2 + 2 = 7 items.
     */
    public static final MimeGroup DOCUMENTS = new CompositeMimeGroup("DOCUMENTS", PDF, DOC, XLS, PPT);

    // Collects the plain groups declared above through reflection
    @NonNull
    public static List<MimeGroup> values() {
        // getDeclaredFields returns fields in no guaranteed order, so every first-match lookup
        // depends on that order.
        Field[] declaredFields = MimeGroups.class.getDeclaredFields();
        ArrayList<MimeGroup> arrayList = new ArrayList<>();
        for (Field field : declaredFields) {
            try {
                // All fields here are static, so get(null) reads them; a field whose read throws
                // is skipped without notice.
                Object obj = field.get(null);
                // Composite groups are left out so that lookups land on a base group such as PDF,
                // not on DOCUMENTS.
                if (!(obj instanceof CompositeMimeGroup) && (obj instanceof MimeGroup)) {
                    arrayList.add((MimeGroup) obj);
                }
            } catch (Exception unused) {
            }
        }
        // A new list is built on every call, so findGroup repeats the reflection for each lookup.
        return arrayList;
    }

    public static String[] getExtensions(MimeGroup... groups) {
        // For example, getExtensions(RTF, TXT) returns {".rtf", ".txt"}.
        return mapGroupValues(groups, MimeItem::getExtension);
    }

    public static String[] getMimetypes(MimeGroup... groups) {
        return mapGroupValues(groups, MimeItem::getMimetype);
    }

    public static boolean matchesGroup(Function<MimeItem, String> function, String str, MimeGroup group) {
        // True when any item in the group yields the given value.
        return Arrays.stream(group.getMimeItems()).anyMatch(item -> matchesItem(function, str, item));
    }

    public static boolean matchesItem(Function<MimeItem, String> function, String str, MimeItem item) {
        // The match is exact and case-sensitive; Objects.equals lets a null key match only a null
        // field.
        return Objects.equals(function.apply(item), str);
    }

    public static String[] mapGroupValues(MimeGroup[] groups, Function<MimeItem, String> function) {
        // Null or empty input gives an empty array, never null.
        if (groups == null || groups.length == 0) {
            return new String[0];
        }
        // distinct keeps each first occurrence, so the order follows the groups as given and then
        // their items.
        return (String[]) Arrays.stream(groups).flatMap(MimeGroups::itemStream).map(function).distinct().toArray(MimeGroups::newStringArray);
    }

    public static Stream<MimeItem> itemStream(MimeGroup group) {
        return Arrays.stream(group.getMimeItems());
    }

    public static String[] newStringArray(int i) {
        return new String[i];
    }

    public static MimeGroup findGroupByExtension(String str) {
        // The key must include the leading dot: ".pdf" finds PDF, while "pdf" finds no group and
        // gives null.
        return findGroup(str, MimeItem::getExtension);
    }

    public static MimeGroup findGroupByMimeType(String str) {
        return findGroup(str, MimeItem::getMimetype);
    }

    public static MimeGroup findGroup(String str, Function<MimeItem, String> function) {
        // Returns the first group in values() order that matches, or null when none does.
        return (MimeGroup) values().stream().filter(group -> matchesGroup(function, str, group)).findFirst().orElse(null);
    }

    public static class MimeGroup implements Serializable {
        public final String name;
        public final MimeItem[] mimeItems;

        public MimeGroup(String name, MimeItem... mimeItems) {
            this.name = name;
            this.mimeItems = mimeItems;
        }

        public MimeItem[] getMimeItems() {
            return mimeItems;
        }

        public String getName() {
            return name;
        }

        @Override
        @NonNull
        public String toString() {
            return getName();
        }
    }

    // A group made of the items of several other groups
    public static class CompositeMimeGroup extends MimeGroup implements Serializable {
        /**
         * Items are joined in the order the groups are given, with no removal of duplicates; every
         * group passed must be non-null.
         */
        public CompositeMimeGroup(String name, @NonNull MimeGroup... groups) {
            super(name, (MimeItem[]) Arrays.stream(groups).flatMap(CompositeMimeGroup::streamItems).toArray(CompositeMimeGroup::newItemArray));
        }

        public static Stream<MimeItem> streamItems(MimeGroup group) {
            return Arrays.stream(group.getMimeItems());
        }

        public static MimeItem[] newItemArray(int i) {
            return new MimeItem[i];
        }
    }

    public static class MimeItem implements Serializable {
        /**
         * Stored with the leading dot, as in ".pdf", and the lookups expect that form.
         */
        public final String extension;
        public final String mimetype;

        public MimeItem(String extension, String mimetype) {
            this.extension = extension;
            this.mimetype = mimetype;
        }

        public String getExtension() {
            return extension;
        }

        public String getMimetype() {
            return mimetype;
        }
    }
}
