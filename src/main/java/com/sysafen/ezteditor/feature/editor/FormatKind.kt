package com.sysafen.ezteditor.feature.editor

/** A formatting command of the quick bar and selection bar. */
enum class FormatKind {
    Bold,
    Italic,
    Underline,
    BulletList,
    NumberList,
    Outdent,
    Indent,
}
