package items

/**
 * An object that sits on one page and can be selected or stacked: app.widgets.PoolBuffer keeps
 * a growing array of them, and app.bridge.TaggedHolder compares [page] with the board's current
 * page when one is picked.
 */
interface Item {
    /** Zero-based page the item sits on. */
    val page: Int
}
