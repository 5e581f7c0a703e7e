/*
 * Derives bean property names from accessor method names by matching a getter, is-getter or setter
 * prefix and lower-casing what follows it. The constructor reads two MapperFeature flags from the
 * config and fixes the prefixes. Each name method then tests its own prefix and returns null when
 * the method is not that kind of accessor. Two static helpers do the lower-casing: lowercaseFirst
 * lowers the whole leading run of capitals. lowercaseLeadingCapitals changes at most the first
 * character and leaves names that start with two capitals unchanged.
 */
package app.ui.selection

import com.fasterxml.jackson.databind.MapperFeature
import com.fasterxml.jackson.databind.cfg.MapperConfig
import com.fasterxml.jackson.databind.introspect.AnnotatedMethod
import java.io.Serializable

/**
 * Accessor prefixes for bean property naming: the getter ("get"), is-getter ("is") and setter
 * prefixes a mapper config uses, and how a name left after a prefix is lower-cased.
 */
open class AccessorPrefixNaming {
    /** The "is" prefix; [getterPrefix] holds "get" and [setterPrefix] the setter prefix. */
    @JvmField val isGetterPrefix: Any?
    @JvmField val getterPrefix: Serializable?
    @JvmField var setterPrefix: Any? = null
    /** MapperFeature.USE_STD_BEAN_NAMING: only a single leading capital is lower-cased. */
    @JvmField var useStdBeanNaming: Boolean = false
    /**
     * MapperFeature.ALLOW_IS_GETTERS_FOR_NON_BOOLEAN lets nameFromIsGetter accept an "is" method
     * whatever its return type.
     */
    @JvmField var allowIsGetters: Boolean = false

    /**
     * A null prefix turns off setter matching, since stripSetterPrefix then returns null for every
     * name.
     */
    constructor(config: MapperConfig<*>, prefix: String?) {
        this.useStdBeanNaming = config.isEnabled(MapperFeature.USE_STD_BEAN_NAMING)
        this.allowIsGetters = config.isEnabled(MapperFeature.ALLOW_IS_GETTERS_FOR_NON_BOOLEAN)
        this.setterPrefix = prefix
        this.getterPrefix = "get"
        this.isGetterPrefix = "is"
    }

    fun nameFromIsGetter(prop: AnnotatedMethod, root: String): String? {
        val prefix = this.isGetterPrefix as String?
        if (prefix != null) {
            val returnType: Class<*> = prop.annotated.returnType
            // Without the non-boolean flag, only boolean or Boolean return types qualify. For
            // example, isActive returning boolean gives "active", but returning String it gives
            // null.
            if ((this.allowIsGetters ||
                    returnType == Boolean::class.javaObjectType ||
                    returnType == java.lang.Boolean.TYPE) &&
                root.startsWith(prefix)
            ) {
                // 2 is the length of the "is" prefix, so the property name starts right after it.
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
        val prefix = this.setterPrefix as String?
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
     * Returns null when root lacks the "get" prefix or is one of the excluded proxy or meta-class
     * accessors. Otherwise it lower-cases the remainder, so getName becomes "name".
     */
    fun nameFromGetter(prop: AnnotatedMethod, root: String): String? {
        val getter = prop.annotated
        val requiredPrefix = this.getterPrefix as String?

        if (requiredPrefix == null || !root.startsWith(requiredPrefix)) return null

        // Skip cglib proxy callbacks and Groovy meta-class accessors
        if ("getCallbacks" == root) {
            val returnType = getter.getReturnType()
            // A getCallbacks method that returns a non-array, or an array from another package,
            // falls through and is named "callbacks".
            if (returnType.isArray) {
                val compName = returnType.getComponentType().getName()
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

    companion object {
        @JvmStatic
        fun lowercaseFirst(start: Int, root: String): String? {
            val length: Int = root.length
            if (length == start) {
                return null
            }
            val first: Char = root[start]
            val lowerFirst: Char = Character.toLowerCase(first)
            // A first character that lower-casing leaves unchanged, such as a digit or a
            // lower-case letter, returns the rest untouched.
            if (first == lowerFirst) {
                return root.substring(start)
            }
            val builder = StringBuilder(length - start)
            builder.append(lowerFirst)
            var index = start
            // Lowers each capital until the first character that lower-casing does not change,
            // then copies the rest unchanged. For example, getURLName from start 3 gives
            // "urlname".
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
            // Two leading capitals keep the name as it is, so getURLName gives "URLName". A single
            // capital is lowered, so getName gives "name".
            if (next < length && root[next].isUpperCase()) {
                return root.substring(start)
            }
            // Only the first character is replaced; everything from next onward is copied
            // unchanged.
            return StringBuilder(length - start).append(lower1).append(root, next, length).toString()
        }
    }
}
