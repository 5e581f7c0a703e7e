package shared

/**
 * One chunk of a work-spec lookup that was too large for a single query: app.util3.CollectionUtils
 * splits the map and calls this once per chunk. [kind] 0 fills the chunk with the tags of each
 * work spec, 1 with its progress data, both through [holder].
 */
class ChunkedQuery(
    @JvmField val holder: TaggedHolder,
    @JvmField val kind: Int,
) : (HashMap<String, ArrayList<Any?>>) -> Unit {
    override fun invoke(chunk: HashMap<String, ArrayList<Any?>>) {
        when (kind) {
            0 -> holder.populateTagsByWorkSpec(chunk)
            else -> holder.populateProgressByWorkSpec(chunk)
        }
    }
}
