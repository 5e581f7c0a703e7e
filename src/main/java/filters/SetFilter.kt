package filters

import reflow.ReflowUtils

/**
 * Filter over a [whitelist] and a [blacklist]; made by ReflowUtils.createFilter.
 */
class SetFilter(@JvmField val whitelist: Set<*>?, @JvmField val blacklist: Set<*>?) {
    /**
     * True when [item] passes: not blacklisted, or whitelisted (see ReflowUtils.filterMatch).
     */
    fun matches(item: Any?): Boolean =
        ReflowUtils.filterMatch(item, whitelist as Collection<Any?>?, blacklist as Collection<Any?>?)
}
