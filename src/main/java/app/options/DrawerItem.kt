package app.options

/**
 * An entry of a document's outline drawer: its [title], its depth in the outline
 * ([indentLevel], 0 = top) and the 0-based page it leads to ([targetIndex]; negative for an
 * entry with no page, shown dimmed).
 */
class DrawerItem(
    @JvmField val title: String,
    @JvmField val indentLevel: Int,
    @JvmField val targetIndex: Int
)
