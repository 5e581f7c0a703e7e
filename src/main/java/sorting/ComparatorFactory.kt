package sorting

import app.model.PdfList
import java.util.Date

/**
 * The comparison of two file rows ([PdfList]) for one choice of the home tab's sort dialog,
 * picked by [kind]; [app.recent.ui.KeySortComparator] wraps it as a Comparator. Names and types
 * compare ignoring case, rows without a date or size sort first:
 * - 25 title A to Z, 13 title Z to A;
 * - 14 type A to Z, 15 type Z to A;
 * - 16 date oldest first;
 * - 26 size smallest first, 12 size largest first.
 */
class ComparatorFactory(@JvmField val kind: Int) : (Any?, Any?) -> Int {

    override fun invoke(first: Any?, second: Any?): Int {
        val a = first as PdfList
        val b = second as PdfList
        return when (kind) {
            25 -> a.pdfName.orEmpty().compareTo(b.pdfName.orEmpty(), ignoreCase = true)
            13 -> b.pdfName.orEmpty().compareTo(a.pdfName.orEmpty(), ignoreCase = true)
            14 -> a.pdfExt.orEmpty().compareTo(b.pdfExt.orEmpty(), ignoreCase = true)
            15 -> b.pdfExt.orEmpty().compareTo(a.pdfExt.orEmpty(), ignoreCase = true)
            16 -> compareValues<Date>(a.pdfDate, b.pdfDate)
            26 -> compareValues(a.pdfRealSize, b.pdfRealSize)
            12 -> compareValues(b.pdfRealSize, a.pdfRealSize)
            else -> throw IllegalStateException("ComparatorFactory: no comparison of kind $kind")
        }
    }
}
