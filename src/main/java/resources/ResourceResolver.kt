package resources

/**
 * Tells the HTML converter where a resource of the document (a picture such as
 * "Pictures/1.png") can be read from by the page that shows the HTML.
 */
fun interface ResourceResolver {
    /** The URL to write for [path], or null to keep the path as the document gives it. */
    fun resolve(path: String): String?
}
