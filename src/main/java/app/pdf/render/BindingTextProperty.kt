package app.pdf.render

import pdftext.TextBlock

/**
 * Property reference usable as a (TextBlock) -> String function.
 */
internal val blockTextProperty = TextBlock::text
