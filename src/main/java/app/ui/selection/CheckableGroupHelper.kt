package app.ui.selection

import android.content.Context
import android.view.ViewGroup
import androidx.room.a0_2
import app.pdf.storage.TaggedHolder
import app.text.CheckableView
import com.fasterxml.jackson.databind.MapperFeature
import com.fasterxml.jackson.databind.cfg.MapperConfig
import com.fasterxml.jackson.databind.introspect.AnnotatedMethod
import app.support2.CheckedChangeAdapter
import java.io.Serializable
import nd.CheckedStateListener
import nd.NativeAdLoadHandle

/**
 * Holder used in three roles depending on the constructor: checked-id bookkeeping for a group of
 * checkable views, accessor prefixes for bean property naming, or open-helper settings.
 */
open class CheckableGroupHelper {
    /**
     * Meaning depends on the constructor: a view map by id, the "is" prefix, or a Context.
     */
    @JvmField val viewsById: Any?
    @JvmField val checkedIds: Serializable?
    @JvmField var callback: Any? = null
    /**
     * In the checkable role this flag means single selection; firstCheckedId returns an id only
     * when it is set.
     */
    @JvmField var useStdBeanNaming: Boolean = false
    @JvmField var allowIsGetters: Boolean = false

    /**
     * Naming role: "get" and "is" are fixed prefixes. A null setter prefix makes stripSetterPrefix
     * always return null.
     */
    constructor(config: MapperConfig<*>, prefix: String?) {
        this.useStdBeanNaming = config.isEnabled(MapperFeature.USE_STD_BEAN_NAMING)
        this.allowIsGetters = config.isEnabled(MapperFeature.ALLOW_IS_GETTERS_FOR_NON_BOOLEAN)
        this.callback = prefix
        this.checkedIds = "get"
        this.viewsById = "is"
    }

    /**
     * Checkable role. The HashMap and HashSet casts in the selection methods hold only after this
     * constructor.
     */
    constructor() {
        this.viewsById = HashMap<Int, CheckableView>()
        this.checkedIds = HashSet<Int>()
    }

    constructor(
        context: Context,
        name: String?,
        callback: a0_2,
        useStdBeanNaming: Boolean,
        allowIsGetters: Boolean
    ) {
        this.viewsById = context
        this.checkedIds = name
        this.callback = callback
        this.useStdBeanNaming = useStdBeanNaming
        this.allowIsGetters = allowIsGetters
    }

    /**
     * Returns false when the id is already checked. In single selection the previous view is
     * unchecked without force. A checked id that has no registered view is not cleared.
     */
    fun check(checkableView: CheckableView): Boolean {
        val id = checkableView.id
        val checkedIds = this.checkedIds as HashSet<Int>
        if (checkedIds.contains(id)) {
            return false
        } else {
            val previous = (this.viewsById as HashMap<Int, CheckableView>).get(firstCheckedId())
            if (previous != null) {
                uncheck(previous, false)
            }
            val flag = checkedIds.add(id)
            if (!checkableView.isChecked()) {
                checkableView.setChecked(true)
            }
            return flag
        }
    }

    /**
     * Accepted for boolean or Boolean returns, or any type when ALLOW_IS_GETTERS is on. The 2
     * stripped characters are the length of "is". Example: "isActive" becomes "active".
     */
    fun nameFromIsGetter(prop: AnnotatedMethod, root: String): String? {
        val prefix = this.viewsById as String?
        if (prefix != null) {
            val returnType: Class<*> = prop.annotated.returnType
            if ((this.allowIsGetters ||
                    returnType == Boolean::class.javaObjectType ||
                    returnType == java.lang.Boolean.TYPE) &&
                root.startsWith(prefix)
            ) {
                return if (this.useStdBeanNaming) {
                    lowercaseLeadingCapitals(2, root)
                } else {
                    lowercaseFirst(2, root)
                }
            }
        }
        return null
    }

    fun stripSetterPrefix(root: String): String? {
        val prefix = this.callback as String?
        return if (prefix != null && root.startsWith(prefix)) {
            if (this.useStdBeanNaming) {
                lowercaseLeadingCapitals(
                    prefix.length,
                    root
                )
            } else {
                lowercaseFirst(prefix.length, root)
            }
        } else {
            null
        }
    }

    /**
     * Example with prefix "get": "getURL" becomes "URL" under standard naming, otherwise "url".
     */
    fun nameFromGetter(prop: AnnotatedMethod, root: String): String? {
        val getter = prop.annotated
        val requiredPrefix = this.checkedIds as String?

        if (requiredPrefix == null || !root.startsWith(requiredPrefix)) return null

        // Skip cglib proxy callbacks and Groovy meta-class accessors
        if ("getCallbacks" == root) {
            val returnType = getter.getReturnType()
            if (returnType.isArray) {
                val compName = returnType.getComponentType().getName()
                // The cheap ".cglib" test runs before the three package-prefix checks.
                if (compName.contains(".cglib")) {
                    if (compName.startsWith("net.sf.cglib") ||
                        compName.startsWith("org.hibernate.repackage.cglib") ||
                        compName.startsWith("org.springframework.cglib")) {
                        return null
                    }
                }
            }
        } else if ("getMetaClass" == root) {
            val returnTypeName = getter.getReturnType().getName()
            if (returnTypeName.startsWith("groovy.lang")) return null
        }

        // Lower-case the property name left after stripping the prefix
        return if (useStdBeanNaming) {
            lowercaseLeadingCapitals(requiredPrefix.length, root)
        } else {
            lowercaseFirst(requiredPrefix.length, root)
        }
    }

    fun findCheckedChildren(parent: ViewGroup): ArrayList<Int?> {
        // Ids are returned in child order, filtered against a copy of the checked set.
        val roSnapshot: HashSet<Int> = HashSet(this.checkedIds as HashSet<Int>)
        val rwChecked = ArrayList<Int?>()
        val childCount = parent.childCount
        for (i in 0 until childCount) {
            val child = parent.getChildAt(i)
            if (child is CheckableView) {
                val id = child.id
                if (roSnapshot.contains(id)) {
                    rwChecked.add(id)
                }
            }
        }
        return rwChecked
    }

    /**
     * Returns -1 when not in single selection or when nothing is checked. With several ids,
     * HashSet iteration order decides which one is returned.
     */
    fun firstCheckedId(): Int {
        val checkedIds = this.checkedIds as HashSet<Int>
        if (this.useStdBeanNaming && checkedIds.isNotEmpty()) {
            return checkedIds.iterator().next()
        }
        return -1
    }

    fun notifySelectionChanged() {
        val holder: TaggedHolder? = this.callback as TaggedHolder?
        if (holder != null) {
            val roSnapshot = HashSet(this.checkedIds as HashSet<Int>)
            val group: NativeAdLoadHandle = holder.value as NativeAdLoadHandle
            val listener: CheckedStateListener? = group.checkedStateListener
            if (listener != null) {
                group.checkableGroup.findCheckedChildren(group)
                val listenerGroup: NativeAdLoadHandle =
                    (listener as CheckedChangeAdapter).group as NativeAdLoadHandle
                if (listenerGroup.checkableGroup.useStdBeanNaming) {
                    listenerGroup.getCheckedChipId()
                    // nothing receives the single checked id here, so this fails with a null pointer
                    throw NullPointerException()
                }
            }
        }
    }

    fun uncheck(checkableView: CheckableView, force: Boolean): Boolean {
        val id = checkableView.id
        val checkedIds = this.checkedIds as HashSet<Int>
        if (!checkedIds.contains(id)) {
            return false
        }
        // With force, the last checked view stays checked and the call returns false.
        if (force && checkedIds.size == 1 && checkedIds.contains(id)) {
            checkableView.isChecked = true
            return false
        }
        val changed = checkedIds.remove(id)
        if (checkableView.isChecked) {
            checkableView.isChecked = false
        }
        return changed
    }

    companion object {
        @JvmStatic
        fun lowercaseFirst(start: Int, root: String): String? {
            val length: Int = root.length
            // Null when root is only the prefix, e.g. "get" with start 3.
            if (length == start) {
                return null
            }
            val first: Char = root[start]
            val lowerFirst: Char = Character.toLowerCase(first)
            if (first == lowerFirst) {
                return root.substring(start)
            }
            val builder = StringBuilder(length - start)
            builder.append(lowerFirst)
            var index = start
            while (++index < length) {
                val current: Char = root[index]
                val lowerCurrent: Char = Character.toLowerCase(current)
                if (current == lowerCurrent) {
                    builder.append(root, index, length)
                    break
                }
                builder.append(lowerCurrent)
            }
            return builder.toString()
        }

        @JvmStatic
        fun lowercaseLeadingCapitals(start: Int, root: String): String? {
            val length = root.length
            if (length == start) {
                return null
            }
            val charAt1: Char = root[start]
            val lower1: Char = charAt1.lowercaseChar()
            val equal1 = charAt1 == lower1
            if (equal1) {
                return root.substring(start)
            }
            val next = start + 1
            if (next < length && root[next].isUpperCase()) {
                return root.substring(start)
            }
            return StringBuilder(length - start).append(lower1).append(root, next, length).toString()
        }
    }
}
