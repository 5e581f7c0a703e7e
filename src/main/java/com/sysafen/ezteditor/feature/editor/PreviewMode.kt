package com.sysafen.ezteditor.feature.editor

/** How the Word editor shows a document: reflowed for reading, in page layout, or for editing. */
enum class PreviewMode {
    Reading,
    Layout,
    Edit,
}
