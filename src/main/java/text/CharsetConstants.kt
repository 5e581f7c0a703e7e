package text

import java.nio.charset.Charset

/** Character sets used when turning bytes into text and back. */
object CharsetConstants {

    /** UTF-8, the encoding of every text the app writes or reads back. */
    @JvmField
    val DEFAULT: Charset = Charsets.UTF_8
}
