/*
 * Builds one class that plays several roles, chosen by the constructor used: a byte reader with
 * one byte of push-back, a JSON tree reader over an a0_2 lexer, a bitmap-to-bytes transcoder, an
 * accessibility command that moves a bottom sheet, and a billing call runner. Every role keeps its
 * state in delegate and code, so each method casts delegate to the type its role needs and fails
 * on that cast for an instance built for another role. readElement, readArray, readPrimitive and
 * parseObject call one another to build a JSON tree.
 */
package app.util

import android.graphics.Bitmap
import android.view.View
import androidx.room.a0_2
import androidx.core.view.accessibility.AccessibilityViewCommand
import app.billing.BillingConnection
import app.billing.BillingResults
import app.billing.OverrideCallback
import app.billing.TestingBillingClient
import com.bumptech.glide.load.resource.bytes.BytesResource
import app.callbacks.Callback
import app.json.JsonArray
import app.json.JsonConfig
import app.json.JsonElement
import app.json.JsonLiteral
import app.json.JsonNull
import app.json.JsonObject
import app.json.JsonPrimitive
import com.bumptech.glide.load.Options
import app.parsing.failTrailingComma
import app.parsing.tokenDescription
import com.bumptech.glide.load.engine.Resource
import app.tasks.ClientTask
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder
import com.google.android.gms.internal.play_billing.zzc
import com.google.android.gms.internal.play_billing.zzjs
import com.google.android.gms.internal.play_billing.zzp
import com.google.android.gms.internal.play_billing.zzr
import com.google.android.material.bottomsheet.BottomSheetBehavior
import java.io.BufferedInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.ArrayList
import java.util.HashMap
import java.util.LinkedHashMap

class TypedHolder : Callback, AccessibilityViewCommand, ResourceTranscoder<Bitmap, ByteArray>, zzr {
    /**
     * zza reads this tag to choose its branch. The three-argument constructor stores its third
     * argument here, not its second.
     */
    val kind: Int
    /**
     * Holds an integer whose meaning depends on the role: the pushed-back byte or -1, the object
     * nesting depth, the compression quality, the bottom sheet state, or the billing call number.
     */
    @JvmField var code: Int = 0
    @JvmField var delegate: Any? = null
    /**
     * The argument named kind goes into code, and data goes into kind. For example,
     * TypedHolder(connection, 5, 8) gives kind 8 and code 5, which zza passes to
     * BillingConnection.execute.
     */
    constructor(tag: Any?, kind: Int, data: Int) {
        this.kind = data
        this.delegate = tag
        this.code = kind
    }
    constructor(maxSize: Int) {
        kind = 0
        this.code = maxSize
        this.delegate = HashMap<Any, Any>()
    }
    constructor(configuration: JsonConfig, lexer: a0_2) {
        kind = 2
        this.delegate = lexer
    }

    constructor(quality: Byte, flags: Int) {
        kind = flags

        // flags 6 sets neither field, leaving delegate null and code 0. flags 10 prepares an empty
        // StringBuilder. Any other value sets JPEG at quality 100 for transcode.
        when (flags) {
            6 -> {

            }
            10 -> {
                this.code = 0
                delegate = StringBuilder()
            }
            else -> {
                delegate = Bitmap.CompressFormat.JPEG
                code = 100
            }
        }
    }

    constructor(flags: Int, format: String?) {
        kind = 4
        this.code = flags
        delegate = format
    }

    constructor(flags: InputStream) {
        kind = 1
        this.code = -1
        // A stream that is already buffered is used as it is, not wrapped a second time.
        if (flags is BufferedInputStream) {
            delegate = flags
        } else {
            this.delegate = BufferedInputStream(flags)
        }
    }

    // Returns the pushed-back byte first, if there is one
    @Throws(IOException::class)
    fun next(): Int {
        // -1 means no byte is waiting. Because code is a public field, a caller pushes a byte back
        // by writing it there, and resetting code to -1 delivers that byte only once.
        val token = this.code
        if (token != -1) {
            this.code = -1
            return token
        }
        return (this.delegate as BufferedInputStream).read()
    }

    /**
     * Compares the B() result with the token codes: strings and other scalars go to readPrimitive,
     * arrays go to readArray, objects are read inline, and any other token is reported as
     * unexpected.
     */
    fun readElement(): JsonElement {
        val lexer = this.delegate as a0_2
        val token = lexer.B() // peek
        if (token == TC_STRING) {
            return readPrimitive(true)
        }
        if (token == TC_OTHER) {
            return readPrimitive(false)
        }
        if (token == TC_BEGIN_OBJ) {
            val result: JsonElement
            // At a nesting depth of 200 the object is read through a DeepRecursiveFunction instead of the call stack
            if ((++this.code) != 200) {
                var next = lexer.j(TC_BEGIN_OBJ)
                if (lexer.B() == TC_COMMA) {
                    a0_2.s(lexer, "Unexpected leading comma", 0, null, 6)
                    throw NullPointerException()
                }
                val map = LinkedHashMap<String, JsonElement>()
                // A LinkedHashMap keeps keys in input order. A repeated key keeps its first
                // position but takes the last value read.
                while (lexer.b()) {
                    val key = lexer.m()
                    lexer.j(TC_COLON)
                    map.put(key, readElement())
                    next = lexer.i()
                    if (next == TC_COMMA) continue
                    if (next != TC_END_OBJ) {
                        a0_2.s(lexer, "Expected end of the object or comma", 0, null, 6)
                        throw NullPointerException()
                    }
                    break
                }
                // next still holds the result of j(TC_BEGIN_OBJ) if the loop body never ran, and
                // that case closes the empty object with j(TC_END_OBJ). A TC_COMMA left in next
                // means the loop stopped right after a comma.
                if (next == TC_BEGIN_OBJ) {
                    lexer.j(TC_END_OBJ)
                } else if (next == TC_COMMA) {
                    failTrailingComma(lexer, "object")
                    throw NullPointerException()
                }
                result = JsonObject(map)
            }
            else {
                // DeepRecursiveFunction keeps further nesting on the heap instead of the thread
                // stack. Its lambda sends objects to parseObject and everything else back to
                // readElement.
                result = DeepRecursiveFunction<Unit, JsonElement> {
                    if (lexer.B() == TC_BEGIN_OBJ) parseObject(this@TypedHolder) else readElement()
                }.invoke(Unit)
            }
            this.code--
            return result
        }
        if (token == TC_BEGIN_ARRAY) {
            return readArray()
        }

        a0_2.s(
            lexer,
            "Cannot read Json element because of unexpected ".plus(tokenDescription(token)),
            0,
            null,
            6
        )
        throw NullPointerException()
    }

    /**
     * Collects elements in order. After each element, next must be TC_COMMA or TC_END_ARRAY; any
     * other token raises an error at the lexer's b position.
     */
    fun readArray(): JsonArray {
        val lexer = this.delegate as a0_2
        val array = ArrayList<JsonElement>()
        var next = lexer.i()
        if (lexer.B() == TC_COMMA) {
            a0_2.s(lexer, "Unexpected leading comma", 0, null, 6)
            throw NullPointerException()
        }
        while (lexer.b()) {
            val element = this.readElement()
            array.add(element)
            next = lexer.i()
            if (next != TC_COMMA) {
                val isEnd = next == TC_END_ARRAY
                val currentPosition = lexer.b
                if (!isEnd) {
                    a0_2.s(lexer, "Expected end of the array or comma", currentPosition, null, 4)
                    throw NullPointerException()
                }
            }
        }

        // Applies the same closing checks as the object branch, using TC_BEGIN_ARRAY with
        // j(TC_END_ARRAY) and reporting a trailing comma.
        if (next == TC_BEGIN_ARRAY) {
            lexer.j(TC_END_ARRAY)
        } else if (next == TC_COMMA) {
            failTrailingComma(lexer, "array")
            throw NullPointerException()
        }
        return JsonArray(array)
    }

    fun readPrimitive(isString: Boolean): JsonPrimitive {
        val lexer = this.delegate as a0_2
        val string = if (isString) lexer.m() else lexer.n()
        // Only the unquoted text null becomes JsonNull. A quoted "null" stays a JsonLiteral with
        // isString set to true.
        return if (!isString && string == "null") JsonNull else JsonLiteral(string, isString, null)
    }


    companion object {
        private const val TC_OTHER: Byte = 0
        private const val TC_STRING: Byte = 1
        private const val TC_COMMA: Byte = 4
        private const val TC_COLON: Byte = 5
        private const val TC_BEGIN_OBJ: Byte = 6
        private const val TC_END_OBJ: Byte = 7
        private const val TC_BEGIN_ARRAY: Byte = 8
        private const val TC_END_ARRAY: Byte = 9

        /**
         * Works like the inline object branch of readElement, except that each value comes from
         * callRecursive, which re-enters the DeepRecursiveFunction lambda. It leaves holder.code
         * unchanged.
         */
        suspend fun DeepRecursiveScope<Unit, JsonElement>.parseObject(holder: TypedHolder): JsonElement {
            val lexer = holder.delegate as a0_2
            val result = LinkedHashMap<String, JsonElement>()
            var next = lexer.j(TC_BEGIN_OBJ)
            if (lexer.B() == TC_COMMA) {
                a0_2.s(lexer, "Unexpected leading comma", 0, null, 6)
                throw NullPointerException()
            }

            while (lexer.b()) {
                val key = lexer.m()
                lexer.j(TC_COLON)
                val element: JsonElement = callRecursive(Unit)
                result.put(key, element)
                next = lexer.i()
                if (next == TC_COMMA) continue
                if (next == TC_END_OBJ) break
                a0_2.s(lexer, "Expected end of the object or comma", 0, null, 6)
                throw NullPointerException()
            }

            if (next == TC_BEGIN_OBJ) {
                lexer.j(TC_END_OBJ)
            } else if (next == TC_COMMA) {
                failTrailingComma(lexer, "object")
                throw NullPointerException()
            }
            return JsonObject(result)
        }

    }

    /**
     * delegate must be a BottomSheetBehavior and code the state to apply. Returning true reports
     * the command as handled.
     */
    override fun perform(view: View, arguments: AccessibilityViewCommand.CommandArguments?): Boolean {
        (this.delegate as BottomSheetBehavior<*>).setState(this.code)
        return true
    }

    override fun transcode(
        resource: Resource<Bitmap>,
        options: Options
    ): Resource<ByteArray> {
        val bitmap = resource.get()
        val byteArrayOutputStream = ByteArrayOutputStream()
        bitmap.compress(this.delegate as Bitmap.CompressFormat, this.code, byteArrayOutputStream)
        // The source resource is recycled only after compression has finished, and the returned
        // resource wraps only the bytes.
        resource.recycle()
        return BytesResource(byteArrayOutputStream.toByteArray())
    }

    /**
     * When kind is 8, code goes to BillingConnection.execute with a new ClientTask. Any other kind
     * treats delegate as a TestingBillingClient. Either way the method returns a fixed label
     * string, not a result.
     */
    override fun zza(callback: zzp): Any {
        when (this.kind) {
            8 -> {
                val connection = this.delegate as BillingConnection
                val i = this.code
                connection.execute(ClientTask(connection, false, callback, 16), i)
                return "reconnectIfNeeded"
            }

            else -> {
                val client = this.delegate as TestingBillingClient
                val type = this.code
                try {
                    if (client.overrideService == null) {
                        throw NullPointerException()
                    }
                    client.overrideService.zza(
                        client.context.getPackageName(),
                        when (type) {
                            2 -> "LAUNCH_BILLING_FLOW"
                            3 -> "ACKNOWLEDGE_PURCHASE"
                            4 -> "CONSUME_ASYNC"
                            5 -> "IS_FEATURE_SUPPORTED"
                            6 -> "START_CONNECTION"
                            else -> "QUERY_PRODUCT_DETAILS_ASYNC"
                        },
                        OverrideCallback(callback)
                    )
                } catch (e: Exception) {
                    // A missing override service reaches this catch through the
                    // NullPointerException above. The failure is logged, and then the callback
                    // still receives zzb(0).
                    client.logError(
                        28,
                        zzjs.BILLING_OVERRIDE_SERVICE_CALL_EXCEPTION,
                        BillingResults.SERVICE_ERROR
                    )
                    zzc.zzo("BillingClientTesting", "An error occurred while retrieving billing override.", e)
                    callback.zzb(0)
                }
                return "billingOverrideService.getBillingOverride"
            }
        }
    }
}
