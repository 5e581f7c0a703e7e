package document

import android.graphics.Bitmap

/**
 * The picture a new-document notification shows beside the file name: the file type's icon
 * drawn into a square [bitmap] (see app.util3.ViewUtils.showNewDocumentNotification).
 */
class DocumentThumbnail(@JvmField val bitmap: Bitmap)
