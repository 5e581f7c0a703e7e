/*
 * Builds, once at class initialization, a fixed catalogue of document types, each a display name
 * with its extension list, plus a DOCUMENTS group. The PDF and Microsoft Office types exist only
 * in a local array whose extensions are flattened into that group, while the OpenDocument, e-book,
 * DjVu and WordPad types are exposed as separate fields and are not part of the group.
 */
package app.documents;

import java.util.Arrays;

import functions.Function1;

public abstract class DocumentTypes {
    public static final DocumentType wordPad;
    public static final DocumentType openDocumentText;
    public static final DocumentType openDocumentSpreadsheet;
    public static final DocumentType openDocumentPresentation;
    public static final DocumentType epub;
    public static final DocumentType mobi;
    public static final DocumentType fb2;
    public static final DocumentType azw;
    public static final DocumentType djvu;
    public static final DocumentGroup documents;

    static {
        FileExtension[] rtfArray = new FileExtension[2];
        rtfArray[0] = new FileExtension(".rtf");
        rtfArray[1] = new FileExtension(".rtf");
        wordPad = new DocumentType("WordPad Document", rtfArray);

        // Holds the four types whose extensions make up the DOCUMENTS group; they get no field of
        // their own, so the group is the only way to reach them from outside.
        DocumentType[] textsArray = new DocumentType[4];
        FileExtension[] adobeArray = new FileExtension[1];
        adobeArray[0] = new FileExtension(".pdf");
        textsArray[0] = new DocumentType("Adobe PDF Format", adobeArray);
        FileExtension[] docArray = new FileExtension[2];
        docArray[0] = new FileExtension(".doc");
        docArray[1] = new FileExtension(".docx");
        textsArray[1] = new DocumentType("Microsoft Word", docArray);
        FileExtension[] xlsArray = new FileExtension[2];
        xlsArray[0] = new FileExtension(".xls");
        xlsArray[1] = new FileExtension(".xlsx");
        textsArray[2] = new DocumentType("Microsoft Excel", xlsArray);
        FileExtension[] pptArray = new FileExtension[2];
        pptArray[0] = new FileExtension(".ppt");
        pptArray[1] = new FileExtension(".pptx");
        textsArray[3] = new DocumentType("Microsoft PowerPoint", pptArray);
        // The types from here on are published as fields but left out of textsArray, so the group
        // does not contain their extensions.
        FileExtension[] odtArray = new FileExtension[1];
        odtArray[0] = new FileExtension(".odt");
        openDocumentText = new DocumentType("OpenDocument text", odtArray);
        FileExtension[] odsArray = new FileExtension[1];
        odsArray[0] = new FileExtension(".ods");
        openDocumentSpreadsheet = new DocumentType("OpenDocument spreadsheet", odsArray);
        FileExtension[] odpArray = new FileExtension[1];
        odpArray[0] = new FileExtension(".odp");
        openDocumentPresentation = new DocumentType("OpenDocument presentation", odpArray);
        FileExtension[] epubArray = new FileExtension[1];
        epubArray[0] = new FileExtension(".epub");
        epub = new DocumentType("EPUB", epubArray);
        FileExtension[] mobiArray = new FileExtension[1];
        mobiArray[0] = new FileExtension(".mobi");
        mobi = new DocumentType("MOBI", mobiArray);
        FileExtension[] fb2Array = new FileExtension[1];
        fb2Array[0] = new FileExtension(".fb2");
        fb2 = new DocumentType("FB2", fb2Array);
        FileExtension[] azwArray = new FileExtension[2];
        azwArray[0] = new FileExtension(".azw");
        azwArray[1] = new FileExtension(".azw3");
        azw = new DocumentType("AZW", azwArray);
        FileExtension[] djvuArray = new FileExtension[2];
        djvuArray[0] = new FileExtension(".djvu");
        djvuArray[1] = new FileExtension(".djvu");
        djvu = new DocumentType("DJVU", djvuArray);
        // All extensions of the office/PDF types combined into one group
        FileExtension[] allDocsArray = (FileExtension[]) Arrays.stream(textsArray).flatMap(new Function1(29)).toArray(new ArrayFactory(1));
        // The cast on the flattened array holds because ArrayFactory with kind 1 creates a
        // FileExtension array of the size toArray asks for.
        documents = new DocumentGroup("DOCUMENTS", allDocsArray);
    }
}
