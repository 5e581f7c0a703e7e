package com.bumptech.glide

import android.content.Context
import android.content.SharedPreferences
import android.database.Cursor
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import android.util.Log
import android.util.TypedValue
import android.webkit.MimeTypeMap
import com.airbnb.lottie.model.animatable.AnimatableFloatValue as AnimatableNumber
import animatable.AnimatableValue
import arrays.ArrayUtil
import org.bouncycastle.asn1.ASN1BitString as BitString
import asn1.EncodableSequence
import asn1.EncodableSet
import asn1.IntegerValue
import asn1.OctetString
import asn1.TaggedObject
import asn1.TaskHost
import asn1.TimeValue
import app.util3.ViewUtils
import app.bridge.TaggedHolder
import cms.AgreeIdentifier
import cms.CmsObjectIds
import cms.DerivedKeyInfo
import cms.EncapsulatedKeyInfo
import cms.EncryptedKeyEntry
import cms.IssuerSerial
import cms.KekIdentifier
import cms.KekInfo
import cms.KeyAgreeInfo
import cms.KeyAttribute
import cms.OriginatorKey
import cms.OtherInfo
import cms.RecipientInfo
import cms.RecipientKeyId
import cms.TransportInfo
import codec.Settings
import codec.SourceDescriptor
import codec.SourceHandler
import codec.TargetDescriptor
import com.synedor.documentreader.wordoffice.handles.HandleFileActivity
import com.google.android.gms.ads.AdError
import com.airbnb.lottie.LottieComposition as Composition
import com.airbnb.lottie.parser.AnimatableValueParser
import docs.scan.DocumentFileTypes
import com.google.common.util.concurrent.ListenableFuture
import androidx.concurrent.futures.await
import gradient.GradientStops
import handlers.TargetHandler
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.ArrayList
import java.util.Arrays
import java.util.Locale
import java.util.Optional
import java.util.concurrent.ExecutionException
import com.airbnb.lottie.parser.moshi.JsonReader as JsonSource
import com.airbnb.lottie.value.Keyframe
import matchers.AppSession
import parser.Block
import parsing.KeyframesParser
import parsing.StopsParser
import parsing.ValueParsers
import recipients.AgreeRecipient
import recipients.DerivedKeyRecipient
import recipients.DerivedKeyRecipientId
import recipients.EncapsulatedRecipient
import recipients.EncapsulatedRecipientId
import recipients.KekRecipient
import recipients.KekRecipientId
import recipients.KeyAgreeId
import recipients.ToolbarBinding
import recipients.TransportRecipient
import recipients.TransportRecipientId
import segments.CharItem
import segments.SegmentRange
import matchers.LabeledValue
import kotlinx.serialization.KSerializer as Serializer
import kotlinx.serialization.builtins.nullable
import serializers.EditorState
import serializers.ElementSerializer
import tokens.ParseException
import tokens.TokenType
import units.Density
import org.bouncycastle.asn1.x509.AlgorithmIdentifier as AlgorithmId
import x509.KeyIdentifier
import x509.PublicKeyInfo

abstract class e_2() {
    @Suppress("UNUSED_PARAMETER")
    constructor(flags: Int) : this()

    abstract fun h(source: SourceDescriptor, settings: Settings): SourceHandler
    abstract fun i(target: TargetDescriptor, settings: Settings): TargetHandler

    companion object {
        const val a: Int = 0

        // Formats the value as unsigned when it is negative
        @JvmStatic
        fun A(radix: Int, value: Long): String {
            if (value >= 0L) {
                return value.toString(radix)
            }
            val divisor = radix.toLong()
            // Halving with ushr makes the value non-negative so signed division works. Doubling
            // back gives a quotient that may be one short. For radix 10 and -1 (unsigned
            // 18446744073709551615), the quotient is 1844674407370955160 and the wrapped remainder
            // is 15. The correction below turns that into 1844674407370955161 and 5.
            var quotient = ((value ushr 1) / divisor) shl 1
            var remainder = value - quotient * divisor
            // After this step the remainder is below the radix, so it prints as exactly one digit.
            if (remainder >= divisor) {
                remainder -= divisor
                quotient += 1L
            }
            return quotient.toString(radix) + remainder.toString(radix)
        }

        @JvmStatic
        fun B(adUnitId: String?, placementId: String?): AdError? {
            // The ad unit ID is checked first, so a request missing both IDs reports only the unit
            // ID. Null is returned when everything is present.
            if (TextUtils.isEmpty(adUnitId)) {
                val adError = d_2.k(
                    101,
                    "Missing or invalid ad Unit ID configured for this ad source instance in the AdMob or Ad Manager UI."
                )
                Log.e("e", adError.toString())
                return adError
            }
            if (!TextUtils.isEmpty(placementId)) {
                return null
            }
            val adError2 = d_2.k(
                101,
                "Missing or invalid Placement ID configured for this ad source instance in the AdMob or Ad Manager UI."
            )
            Log.e("e", adError2.toString())
            return adError2
        }

        @JvmStatic
        fun C(adUnitId: String?, mPlacementId: String?, mBiddingToken: String?): AdError? {
            val adError = B(adUnitId, mPlacementId)
            if (adError != null) {
                return adError
            }
            if (!TextUtils.isEmpty(mBiddingToken)) {
                return null
            }
            // Unlike the ID errors, a missing bidding token is logged as a warning.
            val adError2 = d_2.k(103, "Missing or invalid Mintegral bidding signal in this ad request.")
            Log.w("e", adError2.toString())
            return adError2
        }

        @JvmStatic
        fun D(index: Int, str: String): String = "$str$index"

        @JvmStatic
        fun a(serializer: Serializer<*>): EditorState {
            val element = ElementSerializer.INSTANCE
            return EditorState(element, serializer, 1)
        }

        @JvmStatic
        fun b(parcel: Parcel?, creator: Parcelable.Creator<*>): Any? = if (parcel!!.readInt() != 0) {
            creator.createFromParcel(parcel)
        } else null

        @JvmStatic
        fun c(str: String): Boolean {
            for (index in 0 until str.length) {
                val charAt = str[index]
                if (charAt.code < 128) {
                    if (Character.isLetter(charAt)) {
                        return true
                    }
                } else {
                    return true
                }
            }
            return false
        }

        // Collects runs of items that neither break a run nor, when requested, are already marked
        @JvmStatic
        fun d(ranges: ArrayList<Any?>, marked: BooleanArray, items: ArrayList<*>, group: Int, start: Int, end: Int, skipMarked: Boolean) {
            var runStart = -1
            var index = start
            // The index >= 0 check means a negative start scans nothing. The final flush below is
            // then a no-op.
            while (index <= end && index >= 0) {
                // A run ends at an item that breaks runs or, when skipMarked is set, at one
                // already marked. Each run ending before such an item is flushed through l with an
                // inclusive end.
                if (!(items[index] as CharItem).breaksRun && (!skipMarked || !marked[index])) {
                    if (runStart < 0) {
                        runStart = index
                    }
                } else {
                    l(ranges, marked, items, group, runStart, index - 1)
                    runStart = -1
                }
                index++
            }
            l(ranges, marked, items, group, runStart, end)
        }

        @JvmStatic
        suspend fun e(future: ListenableFuture<*>): Any? {
            // A finished future is returned without suspending and its failure rethrown as the
            // cause; otherwise the coroutine resumes from the future's listener, and cancelling
            // the coroutine cancels the future (the library's ListenableFuture.await()).
            return future.await()
        }

        @JvmStatic
        fun f(recipientInfos: EncodableSet, contentAlgorithm: AlgorithmId, taggedHolder: TaggedHolder): ToolbarBinding {
            // Each RecipientInfo adds zero, one or several recipients, in set order.
            val arrayList = ArrayList<Any?>()
            var index = 0
            while (true) {
                val elements = recipientInfos.elements
                if (index == elements.size) {
                    return ToolbarBinding(0, arrayList)
                }
                val primitive = RecipientInfo.getInstance(elements[index]).info
                val sequenceType = EncodableSequence.TYPE
                // Context-tagged entries hold the key agreement, KEK, derived-key and other forms
                val info: Any? = if (primitive is TaggedObject) {
                    // Only context-specific tags (class 0x80 in ASN.1) are accepted, and any other
                    // class throws. An untagged entry is the transport form, read in the else
                    // branch below.
                    if (primitive.tagClass != 128) {
                        throw IllegalStateException("unknown tag")
                    }
                    when (primitive.tagNo) {
                        1 -> {
                            // Tag 1 is the key agreement form, read with implicit tagging. If it
                            // decodes to null, info stays null and no recipient is added for this
                            // entry.
                            val tagged = sequenceType.fromTaggedObject(primitive, false) as EncodableSequence?
                            if (tagged != null) {
                                val sequence = EncodableSequence.getInstance(tagged)
                                val agreeInfo = KeyAgreeInfo()
                                agreeInfo.version = sequence.getObjectAt(0) as IntegerValue?
                                val originatorObject = (sequence.getObjectAt(1) as TaggedObject).baseObject()
                                val originator: OriginatorKey? = if (originatorObject != null && originatorObject !is OriginatorKey) {
                                    if (originatorObject is IssuerSerial) {
                                        OriginatorKey(originatorObject)
                                    } else if (originatorObject is EncodableSequence) {
                                        OriginatorKey(IssuerSerial.getInstance(originatorObject))
                                    } else if (originatorObject is TaggedObject && originatorObject.hasContextTag(0)) {
                                        val octets = OctetString.TYPE.fromTaggedObject(originatorObject, false) as OctetString?
                                        val keyIdentifier: KeyIdentifier?
                                        if (octets != null) {
                                            val bytes = OctetString.getInstance(octets).octets
                                            keyIdentifier = KeyIdentifier()
                                            keyIdentifier.keyId = ArrayUtil.cloneBytes(bytes)
                                        } else {
                                            keyIdentifier = null
                                        }
                                        val key = OriginatorKey()
                                        key.value = TaskHost(2, 128, 0, keyIdentifier)
                                        key
                                    } else if (originatorObject is TaggedObject && originatorObject.hasContextTag(1)) {
                                        val keySequence = sequenceType.fromTaggedObject(originatorObject, false) as EncodableSequence
                                        val publicKey = PublicKeyInfo(1)
                                        publicKey.algorithm = AlgorithmId.getInstance(keySequence.getObjectAt(0))
                                        publicKey.publicKey = keySequence.getObjectAt(1) as BitString?
                                        val key = OriginatorKey()
                                        key.value = TaskHost(2, 128, 1, publicKey)
                                        key
                                    } else {
                                        throw IllegalArgumentException("Invalid OriginatorIdentifierOrKey: " + originatorObject.javaClass.name)
                                    }
                                } else {
                                    originatorObject as OriginatorKey?
                                }
                                agreeInfo.originator = originator
                                val next: Int
                                // The ukm element is optional and is recognised by being tagged.
                                // When it is present, the remaining fields move up one slot: with
                                // a ukm the algorithm is at 3 and the keys at 4, without one they
                                // are at 2 and 3.
                                if (sequence.getObjectAt(2) is TaggedObject) {
                                    agreeInfo.ukm = OctetString.fromTagged(sequence.getObjectAt(2) as TaggedObject, true)
                                    next = 3
                                } else {
                                    next = 2
                                }
                                agreeInfo.keyEncryptionAlgorithm = AlgorithmId.getInstance(sequence.getObjectAt(next))
                                agreeInfo.recipientEncryptedKeys = sequence.getObjectAt(next + 1) as EncodableSequence?
                                agreeInfo
                            } else {
                                null
                            }
                        }
                        2 -> {
                            // Unlike tags 1, 3 and 4, this entry is decoded with the tag's own
                            // explicitness rather than a fixed implicit flag.
                            val tagged = sequenceType.fromTaggedObject(primitive, primitive.isExplicit()) as EncodableSequence?
                            if (tagged != null) {
                                val sequence = EncodableSequence.getInstance(tagged)
                                val kekInfo = KekInfo()
                                kekInfo.version = sequence.getObjectAt(0) as IntegerValue?
                                val idObject = sequence.getObjectAt(1)
                                val kekId: KekIdentifier?
                                if (idObject != null && idObject !is KekIdentifier) {
                                    if (idObject !is EncodableSequence) {
                                        throw IllegalArgumentException("Invalid KEKIdentifier: " + idObject.javaClass.name)
                                    }
                                    kekId = KekIdentifier()
                                    kekId.keyIdentifier = idObject.getObjectAt(0) as OctetString?
                                    when (idObject.size()) {
                                        1 -> Unit
                                        2 -> if (idObject.getObjectAt(1) is TimeValue) {
                                            kekId.date = idObject.getObjectAt(1) as TimeValue?
                                        } else {
                                            kekId.other = KeyAttribute.getInstance(idObject.getObjectAt(1))
                                        }
                                        3 -> {
                                            kekId.date = idObject.getObjectAt(1) as TimeValue?
                                            kekId.other = KeyAttribute.getInstance(idObject.getObjectAt(2))
                                        }
                                        else -> throw IllegalArgumentException("Invalid KEKIdentifier")
                                    }
                                } else {
                                    kekId = idObject as KekIdentifier?
                                }
                                kekInfo.kekId = kekId
                                kekInfo.keyEncryptionAlgorithm = AlgorithmId.getInstance(sequence.getObjectAt(2))
                                kekInfo.encryptedKey = sequence.getObjectAt(3) as OctetString?
                                kekInfo
                            } else {
                                null
                            }
                        }
                        3 -> {
                            val tagged = sequenceType.fromTaggedObject(primitive, false) as EncodableSequence?
                            if (tagged != null) {
                                val sequence = EncodableSequence.getInstance(tagged)
                                val derivedInfo = DerivedKeyInfo()
                                derivedInfo.version = sequence.getObjectAt(0) as IntegerValue?
                                val keyObject = if (sequence.getObjectAt(1) is TaggedObject) {
                                    derivedInfo.keyDerivationAlgorithm = AlgorithmId.getInstance(
                                        EncodableSequence.fromTagged(sequence.getObjectAt(1) as TaggedObject, false)
                                    )
                                    derivedInfo.keyEncryptionAlgorithm = AlgorithmId.getInstance(sequence.getObjectAt(2))
                                    sequence.getObjectAt(3)
                                } else {
                                    derivedInfo.keyEncryptionAlgorithm = AlgorithmId.getInstance(sequence.getObjectAt(1))
                                    sequence.getObjectAt(2)
                                }
                                derivedInfo.encryptedKey = keyObject as OctetString?
                                derivedInfo
                            } else {
                                null
                            }
                        }
                        4 -> OtherInfo.getInstance(sequenceType.fromTaggedObject(primitive, false) as EncodableSequence?)
                        else -> throw IllegalStateException("unknown tag")
                    }
                } else {
                    TransportInfo.getInstance(primitive)
                }
                // Info is null when a tagged entry decoded to nothing, and then none of these
                // branches match, so nothing is added. The list can therefore be shorter than the
                // set.
                if (info is TransportInfo) {
                    val transport = TransportRecipient(info.keyEncryptionAlgorithm, contentAlgorithm, taggedHolder)
                    transport.info = info
                    val rid = info.recipientId
                    // A tagged recipient id carries a subject key identifier. An untagged one is
                    // issuer plus serial number, so exactly one of the two id forms is filled.
                    if (rid.id is TaggedObject) {
                        val keyId = OctetString.getInstance(rid.toPrimitive()).octets
                        transport.recipientId = TransportRecipientId(0, null, null, keyId)
                    } else {
                        val issuerSerial = IssuerSerial.getInstance(rid.toPrimitive())
                        transport.recipientId = TransportRecipientId(0, issuerSerial.issuer, issuerSerial.serialNumber.toBigInteger(), null)
                    }
                    arrayList.add(transport)
                } else if (info is OtherInfo) {
                    val other = OtherInfo.getInstance(info)
                    // Other-type entries whose type does not match are dropped without an error.
                    if (CmsObjectIds.SUPPORTED_ORI_TYPE.matches(other.type)) {
                        val value = other.value
                        val encapsulated: EncapsulatedKeyInfo? = when {
                            value is EncapsulatedKeyInfo -> value
                            value != null -> EncapsulatedKeyInfo(EncodableSequence.getInstance(value))
                            else -> null
                        }
                        // A matched entry with a null value reaches a !! here and throws
                        // NullPointerException.
                        val recipient = EncapsulatedRecipient(encapsulated!!.keyEncryptionAlgorithm, contentAlgorithm, taggedHolder)
                        recipient.info = encapsulated
                        val rid = encapsulated.recipientId
                        if (rid.id is TaggedObject) {
                            val keyId = OctetString.getInstance(rid.toPrimitive()).octets
                            recipient.recipientId = EncapsulatedRecipientId(4, null, null, keyId)
                        } else {
                            val issuerSerial = IssuerSerial.getInstance(rid.toPrimitive())
                            recipient.recipientId = EncapsulatedRecipientId(4, issuerSerial.issuer, issuerSerial.serialNumber.toBigInteger(), null)
                        }
                        arrayList.add(recipient)
                    }
                } else if (info is KekInfo) {
                    val kek = KekRecipient(info.keyEncryptionAlgorithm, contentAlgorithm, taggedHolder)
                    kek.info = info
                    // A KEK recipient is identified by its key identifier bytes alone.
                    kek.recipientId = KekRecipientId(info.kekId.keyIdentifier.octets)
                    arrayList.add(kek)
                } else if (info is KeyAgreeInfo) {
                    val encryptedKeys = info.recipientEncryptedKeys
                    // Each encrypted key produces its own recipient, all sharing one key
                    // encryption algorithm. An empty key sequence adds nothing.
                    for (keyIndex in 0 until encryptedKeys.size()) {
                        val keyObject = encryptedKeys.getObjectAt(keyIndex)
                        val entry: EncryptedKeyEntry?
                        if (keyObject is EncryptedKeyEntry) {
                            entry = keyObject
                        } else if (keyObject != null) {
                            val entrySequence = EncodableSequence.getInstance(keyObject)
                            entry = EncryptedKeyEntry()
                            val idObject = entrySequence.getObjectAt(0)
                            val identifier: AgreeIdentifier?
                            if (idObject != null && idObject !is AgreeIdentifier) {
                                if (idObject is TaggedObject) {
                                    // Inside a key agreement entry, only the [0] tagged key id
                                    // form is accepted. An untagged identifier is read as issuer
                                    // and serial.
                                    if (!idObject.hasContextTag(0)) {
                                        throw IllegalArgumentException(
                                            "Invalid KeyAgreeRecipientIdentifier tag: " + ViewUtils.describeTag(idObject.tagClass, idObject.tagNo)
                                        )
                                    }
                                    val keyIdSequence = sequenceType.fromTaggedObject(idObject, false) as EncodableSequence?
                                    val keyId: RecipientKeyId?
                                    if (keyIdSequence != null) {
                                        val sequence = EncodableSequence.getInstance(keyIdSequence)
                                        keyId = RecipientKeyId()
                                        keyId.subjectKeyId = OctetString.getInstance(sequence.getObjectAt(0))
                                        when (sequence.size()) {
                                            1 -> Unit
                                            2 -> if (sequence.getObjectAt(1) is TimeValue) {
                                                keyId.date = TimeValue.getInstance(sequence.getObjectAt(1))
                                            } else {
                                                keyId.other = KeyAttribute.getInstance(sequence.getObjectAt(1))
                                            }
                                            3 -> {
                                                keyId.date = TimeValue.getInstance(sequence.getObjectAt(1))
                                                keyId.other = KeyAttribute.getInstance(sequence.getObjectAt(2))
                                            }
                                            else -> throw IllegalArgumentException("Invalid RecipientKeyIdentifier")
                                        }
                                    } else {
                                        keyId = null
                                    }
                                    identifier = AgreeIdentifier()
                                    identifier.issuerSerial = null
                                    identifier.keyId = keyId
                                } else {
                                    val issuerSerial = IssuerSerial.getInstance(idObject)
                                    identifier = AgreeIdentifier()
                                    identifier.issuerSerial = issuerSerial
                                    identifier.keyId = null
                                }
                            } else {
                                identifier = idObject as AgreeIdentifier?
                            }
                            entry.identifier = identifier
                            entry.encryptedKey = entrySequence.getObjectAt(1) as OctetString?
                        } else {
                            entry = null
                        }
                        // A null key object gives a null entry, and this !! then throws.
                        val agreeId = entry!!.identifier
                        val issuerSerial = agreeId.issuerSerial
                        val recipientId = if (issuerSerial != null) {
                            KeyAgreeId(2, issuerSerial.issuer, issuerSerial.serialNumber.toBigInteger(), null)
                        } else {
                            KeyAgreeId(2, null, null, agreeId.keyId.subjectKeyId.octets)
                        }
                        val recipient = AgreeRecipient(info.keyEncryptionAlgorithm, contentAlgorithm, taggedHolder)
                        recipient.recipientId = recipientId
                        arrayList.add(recipient)
                    }
                } else if (info is DerivedKeyInfo) {
                    val recipient = DerivedKeyRecipient(info.keyEncryptionAlgorithm, contentAlgorithm, taggedHolder)
                    recipient.info = info
                    // The derived-key recipient id carries no issuer, serial or key bytes.
                    recipient.recipientId = DerivedKeyRecipientId(3)
                    arrayList.add(recipient)
                }
                index++
            }
        }

        @JvmStatic
        fun g(context: Context, dp: Float): Int {
            val resources = context.resources ?: return 0
            // Unit 1 is dip. The half is added before scaling, so it is scaled too: 10 dp at
            // density 2.0 gives 21 after truncation.
            return TypedValue.applyDimension(1, dp + 0.5f, resources.displayMetrics).toInt()
        }

        @JvmStatic
        fun j(current: String, other: String?): Boolean {
            if (current == other) {
                return true
            }
            // From here, current must be other wrapped in exactly one outer pair of parentheses,
            // with inner whitespace trimmed. "( a )" matches "a", but "((a))" and "(a)(b)" do not.
            if (current.isEmpty()) {
                return false
            }
            var depth = 0
            for (index in current.indices) {
                val charAt = current[index]
                if (index == 0 && charAt != '(') {
                    return false
                }
                if (charAt == '(') {
                    depth++
                } else if (charAt == ')') {
                    depth--
                    if (depth == 0 && index != current.length - 1) {
                        return false
                    }
                }
            }
            if (depth != 0) {
                return false
            }
            return current.substring(1, current.length - 1).trim() == other
        }

        /**
         * Both bounds are inclusive.
         */
        @JvmStatic
        fun q(value: Int, min: Int, max: Int): Boolean = value in min..max

        @JvmStatic
        fun k(first: IntArray, second: IntArray): Boolean = first.size == second.size && first.indices.all { first[it] == second[it] }

        @JvmStatic
        fun r(items: ArrayList<*>, start: Int, end: Int): IntArray {
            var first = -1
            var index = 0
            var offset = 0
            var last = -1
            while (index < items.size) {
                // Offsets count UTF-16 chars, so a supplementary code point advances by 2.
                val nextOffset = Character.charCount((items[index] as CharItem).codePoint) + offset
                // Keeps items overlapping the half-open span [start, end). With 'a', U+1F600 and
                // 'b', the offsets are 0-1, 1-3 and 3-4, so start 2 and end 3 give [1, 1]. If
                // nothing overlaps, the result is [-1, -1].
                if (offset < end && nextOffset > start) {
                    if (first < 0) {
                        first = index
                    }
                    last = index
                }
                index++
                offset = nextOffset
            }
            return intArrayOf(first, last)
        }

        @JvmStatic
        fun l(ranges: ArrayList<Any?>, marked: BooleanArray, items: ArrayList<*>, group: Int, start: Int, end: Int) {
            // A start below zero means no run is open. The range is inclusive, and marking it lets
            // later calls with skipMarked pass over these items.
            if (start < 0 || end < start) {
                return
            }
            for (index in start..end) {
                marked[index] = true
            }
            ranges.add(SegmentRange(group, (items[start] as CharItem).position, (items[end] as CharItem).position))
        }

        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun o(serializer: Serializer<*>): Serializer<*> =
            if (serializer.descriptor.isNullable) serializer else (serializer as Serializer<Any>).nullable

        @JvmStatic
        fun s(reader: JsonSource, composition: Composition): AnimatableValue =
            AnimatableValue(KeyframesParser.parse(reader, composition, 1.0f, ValueParsers.DEFAULT_PARSER, false), 0)

        @JvmStatic
        fun t(reader: JsonSource, composition: Composition, scaled: Boolean): AnimatableNumber =
            AnimatableValueParser.parseFloat(reader, composition, scaled)

        @JvmStatic
        fun u(reader: JsonSource, composition: Composition, stopCount: Int): AnimatableValue {
            val parser = StopsParser()
            parser.stopCount = stopCount
            @Suppress("UNCHECKED_CAST")
            val keyframes = KeyframesParser.parse(reader, composition, 1.0f, parser, false) as ArrayList<Keyframe<GradientStops>>
            for (index in 0 until keyframes.size) {
                var keyframe = keyframes[index]
                val start = keyframe.startValue
                val end = keyframe.endValue
                if (start != null && end != null) {
                    val startPositions = start.positions
                    val endPositions = end.positions
                    // Both ends get the same sorted, distinct stop positions
                    if (startPositions.size != endPositions.size) {
                        val total = startPositions.size + endPositions.size
                        val merged = FloatArray(total)
                        System.arraycopy(startPositions, 0, merged, 0, startPositions.size)
                        System.arraycopy(endPositions, 0, merged, startPositions.size, endPositions.size)
                        Arrays.sort(merged)
                        // NaN never equals a value, so the first sorted value is always kept. With
                        // [0, 0.5, 1] and [0, 1], merging gives [0, 0, 0.5, 1, 1], and dedup gives
                        // [0, 0.5, 1].
                        var previous = Float.NaN
                        var count = 0
                        for (position in 0 until total) {
                            val value = merged[position]
                            if (value != previous) {
                                merged[count] = value
                                count++
                                previous = merged[position]
                            }
                        }
                        val positions = Arrays.copyOfRange(merged, 0, count)
                        keyframe = Keyframe(start.withPositions(positions), end.withPositions(positions))
                    }
                }
                keyframes[index] = keyframe
            }
            return AnimatableValue(keyframes, 1)
        }

        @JvmStatic
        fun v(reader: JsonSource, composition: Composition): AnimatableValue =
            AnimatableValue(KeyframesParser.parse(reader, composition, 1.0f, ValueParsers.SECONDARY_PARSER, false), 2)

        @JvmStatic
        fun w(reader: JsonSource, composition: Composition): AnimatableValue =
            AnimatableValue(KeyframesParser.parse(reader, composition, Density.dpScale(), ValueParsers.DISCRETE_PARSER, true), 3)

        @JvmStatic
        fun x(block: Block): Optional<*> =
            if (block.tryConsume(".")) {
                Optional.of(AppSession.parseClassName(block))
            } else Optional.empty<Any>()

        @JvmStatic
        fun y(block: Block): Optional<*> {
            return if (block.tryConsume("[")) {
                block.expect(TokenType.IDENTIFIER, "style-name")
                // "=" yields kind 0 and "^=" yields kind 1. Any other operator throws after
                // consuming two tokens.
                val isEquals = block.tryConsume("=")
                val stringType = TokenType.STRING
                val matcher = if (isEquals) {
                    LabeledValue(AppSession.parseString(block.take(stringType)), 0)
                } else {
                    if (!block.tryConsume("^=")) {
                        val token = block.peekAt(block.position)
                        block.position++
                        val nextToken = block.peekAt(block.position)
                        block.position++
                        throw ParseException(token.location, "Expected string matcher but got token " + nextToken.value)
                    }
                    LabeledValue(AppSession.parseString(block.take(stringType)), 1)
                }
                block.expect(TokenType.SYMBOL, "]")
                Optional.of(matcher)
            } else {
                Optional.empty<Any>()
            }
        }

        @JvmStatic
        fun m(uri: Uri?, activity: HandleFileActivity): String? {
            val fallback = ""
            try {
                // A null uri throws inside this try and yields "" rather than null. Null is
                // returned only when the scheme is missing.
                val scheme = uri!!.scheme ?: return null
                var displayName: String? = null
                if (scheme == "content") {
                    var cursor: Cursor? = null
                    try {
                        cursor = activity.contentResolver.query(uri, null, null, null, null)
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                    try {
                        try {
                            if (cursor != null && cursor.moveToFirst()) {
                                // A missing column gives index -1. getString then throws, the
                                // exception is caught, and the name falls back to the last path
                                // segment.
                                displayName = cursor.getString(cursor.getColumnIndex("_display_name"))
                            }
                        } finally {
                            // The cursor is closed whether or not reading the name succeeds.
                            cursor?.close()
                        }
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                }
                if (displayName == null) {
                    return try {
                        var path = uri.path!!
                        val lastIndexOf = path.lastIndexOf('/')
                        // A path with no slash is returned whole.
                        if (-1 != lastIndexOf) {
                            path = path.substring(lastIndexOf + 1)
                        }
                        path
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                        fallback
                    }
                }
                return displayName
            } catch (ex: Exception) {
                ex.printStackTrace()
                return fallback
            }
        }

        @JvmStatic
        fun n(uri: Uri, activity: HandleFileActivity): File? {
            val cacheDir = activity.cacheDir
            val fileNameFromUri = m(uri, activity)
            var mimeType: String? = null
            // An empty name returns null without copying anything.
            if (!TextUtils.isEmpty(fileNameFromUri)) {
                val name = File(fileNameFromUri!!).name
                // Extension lookup order: the name itself, then the content type through
                // DocumentFileTypes, then MimeTypeMap. A file uri then uses its own path. "bin" is
                // the last resort.
                var extension: String? = DocumentFileTypes.getExtension(name)
                if (TextUtils.isEmpty(extension)) {
                    extension = DocumentFileTypes.getExtension(m(uri, activity))
                    if (TextUtils.isEmpty(extension)) {
                        if ("content" == uri.scheme) {
                            mimeType = activity.contentResolver.getType(uri)
                        }
                        extension = DocumentFileTypes.extensionFromMimeType(mimeType)
                        if (TextUtils.isEmpty(extension)) {
                            extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType)
                            if (TextUtils.isEmpty(extension) || "bin".equals(extension, ignoreCase = true)) {
                                if ("file" == uri.scheme && uri.path != null) {
                                    extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(File(uri.path)).toString())
                                }
                                if (TextUtils.isEmpty(extension)) {
                                    extension = "bin"
                                }
                            }
                        }
                    }
                }
                // The suffix test ignores case, so "report.PDF" with extension "pdf" keeps its
                // name. "report" with "pdf" becomes "report.pdf".
                val fileName = if (!TextUtils.isEmpty(extension) &&
                    !name.lowercase(Locale.getDefault()).endsWith("." + extension!!.lowercase(Locale.getDefault()))
                ) "$name.$extension" else name
                // An existing cache file with the same name is overwritten by the copy.
                val file = File(cacheDir, fileName)
                try {
                    val openInputStream = activity.contentResolver.openInputStream(uri)
                    if (openInputStream != null) {
                        val fileOutputStream = FileOutputStream(file)
                        openInputStream.copyTo(fileOutputStream)
                        openInputStream.close()
                        fileOutputStream.close()
                        return file
                    }
                } catch (ex: IOException) {
                    ex.printStackTrace()
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
                // The File is returned even when the stream was null or the copy failed, so it may
                // be missing or incomplete.
                return file
            }
            return null
        }

        @JvmStatic
        fun p(context: Context): SharedPreferences {
            // The application context is preferred, and the given context is used only when it is
            // null.
            return (context.applicationContext ?: context).getSharedPreferences("com.google.firebase.messaging", Context.MODE_PRIVATE)
        }

        @JvmStatic
        fun z(klass: Class<*>, obj: Any?): Optional<*> = try {
            // A null obj casts to null, and Optional.of then throws a NullPointerException that is
            // not caught here. Only a failed cast gives empty.
            Optional.of(klass.cast(obj))
        } catch (unused: ClassCastException) {
            Optional.empty<Any>()
        }
    }
}
