package picker

import androidx.activity.result.contract.ActivityResultContracts

/** The media a picker request asks for before anything is chosen: images and videos alike. */
typealias InitialMediaType = ActivityResultContracts.PickVisualMedia.ImageAndVideo

/** Media type of a request for still images only (the scanner's gallery import). */
typealias ImageMediaType = ActivityResultContracts.PickVisualMedia.ImageOnly

/** The MIME filter a picker request carries unless told otherwise: any image. */
const val DefaultMimeType = "image/*"
