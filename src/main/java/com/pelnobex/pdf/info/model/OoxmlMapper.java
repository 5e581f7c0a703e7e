/*
 * Implements one Function whose behaviour is picked by an integer kind fixed at construction, and
 * apply switches on that kind and casts its argument to the type that branch expects. Most kinds
 * turn parsed OOXML elements into map entries or model objects for content types, relationships,
 * styles and numbering. The rest are small field accessors and string conversions. Some kinds
 * build mappers of other kinds: 17 uses 13 and 12, 26 uses 27, and 15 uses 28, so changing one
 * branch can change what another branch returns.
 */
package com.pelnobex.pdf.info.model;

import shared.PasswordCancelListener;

import app.util3.CollectionUtils;
import app.util2.AppUtilsKt;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.AbstractMap;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import docmodel.AdFailedCallback;
import docmodel.Stroke;
import docmodel.ModelDownloadTask;
import holders.ValueHolder;
import docmodel.ActionFragment2;

import docx.StyleSheet;
import docx.LineInfo;
import docx.Decoder;
import docx.NumberingInstance;
import docx.ActionFragment2Holder;
import docx.ModelFragment;
import docx.ValueEntry;
import docx.Relationships;
import docx.NumberingLevel;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

import xmlsupport.HideLoadingRunnable;
import xmlsupport.NativeAdLoaderListener;

import xmlnode.AdStateController;
import xmlnode.AdLoadedCallback;
import xmlnode.XmlNode;
import xmlnode.XmlChild;

import parsing.NodeBuilderConfig;
import builder.DeleteCharCallback;
import saxparse.SaxContentHandler;
import saxparse.ElementFrame;
import functions.RectUtils;

public final class OoxmlMapper implements Function {
    /**
     * Selects the branch of apply; it is final, so one instance always does the same conversion.
     */
    public final int kind;

    public OoxmlMapper(int i) {
        this.kind = i;
    }

    @Override
    public final Object apply(Object obj) {
        // Each branch casts obj without a check, so an argument of the wrong type throws
        // ClassCastException.
        switch (this.kind) {
            case 0:
                return BookCSS.fontPackKey((BookCSS.FontPack) obj);
            case 1:
                return BookCSS.fontPackValue((BookCSS.FontPack) obj);
            case 2:
                // toUpperCase and toLowerCase with no argument use the default locale, so results
                // can differ between locales.
                return ((String) obj).toUpperCase();
            case 3:
                return ((String) obj).toLowerCase();
            case 4:
                // The argument is ignored and each call returns a new, empty set.
                return new HashSet();
            case 5:
                // Splits on LF or CRLF, so "a\r\nb\n" gives ["a", "b"]; String.split drops
                // trailing empty strings.
                return CollectionUtils.fromLines(Arrays.asList(((String) obj).split("\\r?\\n")));
            case 6:
                return com.mbridge.msdk.config.dynamic.binddata.wrapper.a_2.b((String) obj);
            case 7:
                return ((AdFailedCallback) obj).value;
            case 8:
                return ((ValueHolder) obj).value;
            case 9:
                return ((Stroke) obj).first;
            case 10:
                return ((Stroke) obj).second;
            case 11:
                return com.google.android.gms.internal.play_billing.a_2.q("image/", (String) obj);
            case 12:
                AdLoadedCallback partElement = (AdLoadedCallback) obj;
                // The result maps the part name, without leading slashes, to its content type,
                // which is how Override entries are keyed in case 17.
                String partName = partElement.getAttribute("PartName");
                // Strip leading slashes from the part name
                int start = 0;
                // Only leading slashes are removed, so "/word/document.xml" becomes
                // "word/document.xml", "//a" becomes "a", and "///" becomes the empty string.
                while (start < partName.length() && partName.charAt(start) == '/') {
                    start++;
                }
                return new AbstractMap.SimpleImmutableEntry(partName.substring(start), partElement.getAttribute("ContentType"));
            case 13:
                // Maps a file extension to its content type for Default elements.
                return new AbstractMap.SimpleImmutableEntry(((AdLoadedCallback) obj).getAttribute("Extension"), ((AdLoadedCallback) obj).getAttribute("ContentType"));
            case 14:
                AdLoadedCallback relationshipsElement = (AdLoadedCallback) obj;
                Object relationshipsDefault = Relationships.EMPTY;
                // Each relationships:Relationship child is converted by ModelFragment(4), and the
                // resulting list is wrapped in a Relationships object.
                return new Relationships(AppUtilsKt.mapToList(relationshipsElement.findChildren("relationships:Relationship"), new ModelFragment(4)));
            case 15:
                InputStream stream = (InputStream) obj;
                HideLoadingRunnable defaults = ActionFragment2Holder.DEFAULT;
                NodeBuilderConfig config = new NodeBuilderConfig(defaults);
                DeleteCharCallback elementBuilder = new DeleteCharCallback(config);
                InputSource source = new InputSource(stream);
                SAXParserFactory factory = SAXParserFactory.newInstance();
                // Namespace awareness is on because later branches look elements up by prefixed
                // names such as "w:style" and "mc:Fallback".
                factory.setNamespaceAware(true);
                try {
                    // These features turn off external general entities, reject any DOCTYPE
                    // declaration, and turn on secure processing, so a document that has a DOCTYPE
                    // fails with SAXException.
                    factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                    factory.setFeature("http://javax.xml.XMLConstants/feature/secure-processing", true);
                    XMLReader xmlReader = factory.newSAXParser().getXMLReader();
                    xmlReader.setContentHandler(new SaxContentHandler(elementBuilder));
                    xmlReader.parse(source);
                } catch (IOException e) {
                    // I/O failures are wrapped in NativeAdLoaderListener, while parser setup and
                    // parse errors are wrapped in a plain RuntimeException, so callers see the two
                    // kinds of failure as different exception types.
                    throw new NativeAdLoaderListener(e);
                } catch (ParserConfigurationException | SAXException e) {
                    throw new RuntimeException(e);
                }
                // Reads the first frame of the builder's stack after parsing, which this branch
                // treats as the root element.
                ElementFrame first = (ElementFrame) ((ArrayDeque) elementBuilder.stack).getFirst();
                String name = first.name;
                HashMap attributes = first.attributes;
                ArrayList frameChildren = first.children;
                List children;
                // For an mc:AlternateContent root, the result comes from the children of the first
                // matching mc:Fallback element, or from AdStateController.EMPTY if there is none.
                if (name.equals("mc:AlternateContent")) {
                    // Markup-compatibility wrapper: take the children of its mc:Fallback element
                    HideLoadingRunnable fallbackCandidates = new HideLoadingRunnable(frameChildren, 1);
                    LineInfo fallbackFilter = new LineInfo("mc:Fallback", 2);
                    Iterator iterator = new PasswordCancelListener(fallbackCandidates, fallbackFilter, 4).iterator();
                    children = ((XmlNode) (iterator.hasNext() ? iterator.next() : AdStateController.EMPTY)).getChildren();
                } else {
                    // Any other root is rebuilt as one AdLoadedCallback, with each raw child
                    // converted by kind 28 and the resulting lists joined.
                    List flattened = AppUtilsKt.flatMapToList(frameChildren, new OoxmlMapper(28));
                    children = Collections.singletonList(new AdLoadedCallback(name, attributes, flattened));
                }
                // Only the first child is returned; an empty list here makes get(0) throw
                // IndexOutOfBoundsException.
                return (AdLoadedCallback) children.get(0);
            case 16:
                HideLoadingRunnable styleElements = ((AdLoadedCallback) obj).findChildren("w:style");
                Object styleSheetDefault = StyleSheet.EMPTY;
                LineInfo lineInfo = new LineInfo("paragraph", 0);
                // The w:style elements are filtered four times by style type, "paragraph",
                // "character", "table" and "numbering", into four maps; the first three are built
                // with ModelFragment(12) and numbering styles with ModelFragment(13).
                return new StyleSheet(CollectionUtils.toMap(new PasswordCancelListener(styleElements, lineInfo, 4), new ModelFragment(12)), CollectionUtils.toMap(new PasswordCancelListener(styleElements, new LineInfo("character", 0), 4), new ModelFragment(12)), CollectionUtils.toMap(new PasswordCancelListener(styleElements, new LineInfo("table", 0), 4), new ModelFragment(12)), CollectionUtils.toMap(new PasswordCancelListener(styleElements, new LineInfo("numbering", 0), 4), new ModelFragment(13)));
            case 17:
                AdLoadedCallback typesElement = (AdLoadedCallback) obj;
                Object contentTypesDefault = docx.ContentTypes.EMPTY;
                // Default elements are keyed by extension through kind 13, and Override elements
                // by part name through kind 12.
                return new docx.ContentTypes(CollectionUtils.toMap(typesElement.findChildren("content-types:Default"), new OoxmlMapper(13)), CollectionUtils.toMap(typesElement.findChildren("content-types:Override"), new OoxmlMapper(12)));
            case 18:
                // Joins the lines with "\n", so CRLF endings become LF and there is no trailing
                // newline; the reader uses the platform default charset.
                return (String) new BufferedReader(new InputStreamReader((InputStream) obj)).lines().collect(Collectors.joining("\n"));
            case 19:
                return ((ActionFragment2) obj).value;
            case 20:
                NumberingLevel level = (NumberingLevel) obj;
                return new ModelDownloadTask(level.levelIndex, level.isOrdered);
            case 21:
                return ((Decoder) obj).levels.values();
            case 22:
                // Optional.get throws NoSuchElementException when the level has no paragraph style
                // id.
                return (String) ((NumberingLevel) obj).paragraphStyleId.get();
            case 23:
                NumberingLevel level2 = (NumberingLevel) obj;
                // Builds the same value as kind 20.
                return new ModelDownloadTask(level2.levelIndex, level2.isOrdered);
            case 24:
                return ((NumberingInstance) obj).abstractNumId;
            case 25:
                AdLoadedCallback numElement = (AdLoadedCallback) obj;
                // Maps w:numId to a NumberingInstance that holds the optional w:val of its
                // w:abstractNumId child.
                return new AbstractMap.SimpleImmutableEntry(numElement.getAttribute("w:numId"), new NumberingInstance(numElement.findChild("w:abstractNumId").findAttribute("w:val")));
            case 26:
                AdLoadedCallback abstractNumElement = (AdLoadedCallback) obj;
                // Levels are keyed by w:ilvl through kind 27; the numStyleLink value stays
                // optional when that child or attribute is absent.
                return new AbstractMap.SimpleImmutableEntry(abstractNumElement.getAttribute("w:abstractNumId"), new Decoder(CollectionUtils.toMap(abstractNumElement.findChildren("w:lvl"), new OoxmlMapper(27)), abstractNumElement.findChild("w:numStyleLink").findAttribute("w:val")));
            case 27:
                AdLoadedCallback levelElement = (AdLoadedCallback) obj;
                String levelIndex = levelElement.getAttribute("w:ilvl");
                // A level counts as ordered unless numFmt's w:val is present and equals "bullet",
                // so a level with no numFmt, or with a format such as "decimal", gives true.
                return new AbstractMap.SimpleImmutableEntry(levelIndex, new NumberingLevel(levelIndex, !levelElement.findChild("w:numFmt").findAttribute("w:val").equals(Optional.of("bullet")), levelElement.findChild("w:pStyle").findAttribute("w:val")));
            case 28:
                XmlChild child = (XmlChild) obj;
                HideLoadingRunnable holderDefault = ActionFragment2Holder.DEFAULT;
                // The child is visited with RectUtils(16), and the visitor's result is cast to a
                // List, which case 15 then joins.
                return (List) child.accept(new RectUtils(16));
            default:
                // Every kind outside 0 to 28, negative values included, reads ValueEntry.value.
                return ((ValueEntry) obj).value;
        }
    }
}
