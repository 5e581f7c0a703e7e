package activityresult

import androidx.activity.result.contract.ActivityResultContracts
import picker.DefaultMimeType
import picker.InitialMediaType

/**
 * What one launch of a media picker asks for: the kind of media ([mediaType], one of the
 * PickVisualMedia types), at most how many items the user may choose ([maxItems]; the platform's
 * own cap where it has one) and the MIME filter ([mimeType]). The scanner's picker contract reads
 * [maxItems] to cap a multi-select.
 */
class MediaPickRequest {
    var mediaType: ActivityResultContracts.PickVisualMedia.VisualMediaType = InitialMediaType
    var maxItems: Int = Int.MAX_VALUE
    var mimeType: String = DefaultMimeType
}
