/*
 * Converts a bit-stream input into SVG XML. The source is wrapped in a BitInputStream for a
 * BlockMessage parser, whose header supplies the document size. Output goes through a guarded,
 * UTF-8, buffered writer, starting with the root svg element, its namespace, version and viewBox.
 * A two-byte type id is then read at the current buffer position. If the input ends there, the
 * root element is closed and the writer flushed and closed.
 */
package svg;

import androidx.datastore.preferences.protobuf.ReadWriteException;

import parser.BlockMessage;

import java.io.BufferedWriter;
import java.io.EOFException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;

import io.filter.GuardedOutputStream;

import writer.XmlWriter;

import stream.BitInputStream;

import document.SvgDocument;

import element.ElementType;

/**
 * 入力ストリームのデータを読んで、SVG の XML として出力するクラス。
 */
public final class SvgWriter {

    /**
     * 入力ストリームのデータを読んで、SVG の XML として出力する。
     *
     * @param src 入力ストリーム
     * @param out 出力ストリーム
     */
    public static void convert(InputStream src, OutputStream out) {
        // パーサーでデータを読み込む
        BitInputStream input = new BitInputStream(src);
        BlockMessage parser = new BlockMessage();
        parser.input = input;
        XmlWriter xmlWriter = prepareXmlWriter(out);
        SvgDocument svg = parser.readHeader();
        xmlWriter.startTag("svg");
        xmlWriter.attribute("xmlns", "http://www.w3.org/2000/svg");
        xmlWriter.attribute("version", "1.1");
        // With a header size of width 100 and height 50 this writes viewBox="0 0 100 50".
        xmlWriter.attribute("viewBox", "0 0 " + svg.size.width + " " + svg.size.height);
        // ヘッダーがまだ読まれていなければ読み込む
        if (!parser.headerRead) {
            parser.readHeader();
        }
        short typeId;
        try {
            BitInputStream bits = (BitInputStream) parser.input;
            // An EOFException from these two lines is taken to mean no element follows the header.
            bits.require(2);
            typeId = bits.buffer.getShort(bits.position);
        } catch (EOFException eof) {
            // 要素が無ければ svg 要素を閉じて終了する
            xmlWriter.endTag("svg");
            // Flushing before closing pushes the buffered text through to the wrapped stream.
            xmlWriter.flush();
            xmlWriter.close();
            return;
        }
        // The mask turns the signed short into a registry key from 0 to 65535, e.g. short -1
        // becomes 65535.
        ElementType elm = (ElementType) ElementType.registry.get(typeId & 0xffff);
        xmlWriter.flush();
        xmlWriter.close();
        try {
            // 生成したインスタンスは出力処理の型に合わないため、常に失敗する
            if (elm.implementation.newInstance() != null) {
                throw new ClassCastException();
            }
        } catch (Exception e) {
            // Any exception from the instantiation is turned into a ReadWriteException with code
            // 18. This includes the ClassCastException above, or a missing registry entry.
            throw new ReadWriteException(18);
        }
        throw new NullPointerException();
    }

    /**
     * XML ライターを生成する。
     *
     * @param out 出力ストリーム
     */
    private static XmlWriter prepareXmlWriter(OutputStream out) {
        // The caller's stream becomes the target of a GuardedOutputStream, which is then encoded
        // as UTF-8 and buffered.
        GuardedOutputStream wrapped = new GuardedOutputStream();
        Charset charset = Charset.forName("UTF-8");
        wrapped.target = out;
        OutputStreamWriter osw = new OutputStreamWriter(wrapped, charset);
        return new XmlWriter(new BufferedWriter(osw));
    }
}
