package app.pdf.render

import blocks.TextBlock

/**
 * Property reference usable as a (TextBlock) -> String function.
 */
internal val blockTextProperty = TextBlock::text
