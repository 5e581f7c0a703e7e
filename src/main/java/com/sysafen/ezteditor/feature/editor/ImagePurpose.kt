package com.sysafen.ezteditor.feature.editor

/** Why the image picker opens: to insert a new image or to replace the selected one. */
enum class ImagePurpose {
    Insert,
    Replace,
}
