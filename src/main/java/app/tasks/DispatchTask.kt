/*
 * Runs one of several unrelated actions behind a single Action object: kind picks the branch in
 * invoke, and target and argument are cast to whatever that branch needs. The cast fails with
 * ClassCastException if the kind and the values given at construction don't match. Each branch's
 * value is returned as Any, with Unit where a branch yields nothing, so a caller that needs a
 * result must know which kind it built.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.tasks

import com.synedor.documentreader.wordoffice.MainActivity
import com.sysafen.ezteditor.core.common.FontEntry
import com.sysafen.ezteditor.core.engine.EditorSession
import com.sysafen.ezteditor.core.engine.OpBatch
import com.sysafen.ezteditor.core.engine.SheetOpBatch
import com.sysafen.ezteditor.core.engine.SheetSession
import com.sysafen.ezteditor.core.engine.SlideOpBatch
import com.sysafen.ezteditor.core.engine.SlidesSession
import com.sysafen.ezteditor.feature.slides.SlidesSheets
import naming.ClassInfo
import naming.NamesAnnotation
import validation.IllegalNameException
import validation.Validator
import kotlinx.coroutines.Job
import kotlin.jvm.internal.Ref
import functions.Action
import kotlin.jvm.functions.Function1
import okhttp3.internal.http2.Http2Connection
import okhttp3.internal.http2.Http2Stream
import okhttp3.internal.closeQuietly
import okhttp3.internal.http2.ErrorCode
import okhttp3.internal.http2.Settings
import okhttp3.internal.platform.Platform
import java.io.Closeable
import java.io.IOException
import app.util3.CollectionUtils
import collections.EmptyMap
import kotlinx.serialization.descriptors.SerialDescriptor as ClassDescriptor
import kotlinx.serialization.descriptors.SerialKind as DescriptorKind

/**
 * All three values are fixed at construction; invoke can be called more than once and redoes the
 * branch each time.
 */
class DispatchTask(val kind: Int, val target: Any?, val argument: Any?) : Action {
    override fun invoke(): Any {
        return when (kind) {
            // One descriptor, named by argument and sized to the number of values, gets each
            // value's name added in declaration order.
            0 -> (target as EnumHolder).values.fold(EnumNamesDescriptor(argument as String, target.values.size)) { acc, field -> acc.addElement(field.name, false); acc }
            1 -> EditorSession.applyOf(target as EditorSession, argument as OpBatch)
            // Unlike kinds 1, 3 and 4, the session here is the argument and the target is a list.
            2 -> EditorSession.rangeRectsOf(target as List<*>, argument as EditorSession)
            3 -> SheetSession.applyOf(target as SheetSession, argument as SheetOpBatch)
            4 -> SlidesSession.applyBatch(target as SlidesSession, argument as SlideOpBatch)
            // Hands the font entry to the callback; argument must be a non-null FontEntry even
            // though the callback accepts null.
            5 -> (target as Function1<FontEntry?, Unit>).invoke(argument as FontEntry)
            6 -> {
                val descriptor = target as ClassDescriptor
                val info = argument as ClassInfo
                // Maps each suggested name to the index of the element that declared it;
                // LinkedHashMap keeps the order names were found.
                val map = LinkedHashMap<String, Int>()
                val config = info.config
                // Validation runs before any names are read, so it can throw before the map is
                // built.
                Validator.validate(info, descriptor)
                val elementCount = descriptor.elementsCount
                for (index in 0 until elementCount) {
                    val annotations = descriptor.getElementAnnotations(index) as Iterable<*>
                    val list = ArrayList<Any?>()
                    for (annotation in annotations) {
                        if (annotation is NamesAnnotation) {
                            list.add(annotation)
                        }
                    }
                    // When this yields null, the element adds no names and only its own name
                    // applies.
                    val namesAnnotation = CollectionUtils.singleOrNull(list) as NamesAnnotation?
                    val names = namesAnnotation?.names
                    if (names != null) {
                        for (name in names) {
                            val label = if (descriptor.kind == DescriptorKind.ENUM) "enum value" else "property"
                            // A name claimed twice throws. If element 0 and element 2 both list
                            // "a", the message names element 2 and then element 0; an element
                            // listing "a" twice names itself both times.
                            if (map.containsKey(name)) {
                                val message = "The suggested name '$name' for $label ${descriptor.getElementName(index)}" +
                                        " is already one of the names for $label " +
                                        "${descriptor.getElementName((map.getValue(name) as Number).toInt())} in $descriptor"
                                throw IllegalNameException(message)
                            }
                            map[name] = index
                        }
                    }
                }
                // With no suggested names at all, the shared EmptyMap is returned instead of the
                // empty LinkedHashMap.
                if (map.isEmpty()) EmptyMap else map
            }
            7 -> {
                val job = target as Job?
                val activity = argument as MainActivity
                // True only when there is a job, it is still active and the activity is resumed; a
                // null job gives false.
                job != null && job.isActive && activity.resumed
            }
            // A stream the peer opened is handed to the connection's listener; a listener failure
            // is logged and the stream closed as a protocol error.
            8 -> {
                val connection = target as Http2Connection
                val stream = argument as Http2Stream
                try {
                    connection.listener.onStream(stream)
                } catch (e: IOException) {
                    Platform.get().log("Http2Connection.Listener failure for ${connection.connectionName}", Platform.INFO, e)
                    try {
                        stream.close(ErrorCode.PROTOCOL_ERROR, e)
                    } catch (_: IOException) {
                    }
                }
            }
            // The peer's new settings, once applied, are reported to the connection's listener.
            9 -> {
                val connection = target as Http2Connection
                // The settings are read from the ref when the task runs, so whatever it holds at
                // that moment is reported.
                connection.listener.onSettings(connection, (argument as Ref.ObjectRef<*>).element as Settings)
            }
            // The reader and writer a closed web socket let go of are closed, quietly.
            10 -> {
                ((target as Ref.ObjectRef<*>).element as Closeable?)?.closeQuietly()
                ((argument as Ref.ObjectRef<*>).element as Closeable?)?.closeQuietly()
                // Either ref may hold null; the null-safe calls skip it, and Unit becomes the
                // branch's value.
                Unit
            }
            else -> {
                val regex = target as Regex
                val input = argument as CharSequence
                // Every kind not listed above lands here, negatives included; the search starts at
                // index 0 and no match yields Unit.
                regex.find(input, 0) ?: Unit
            }
        }
    }
}
