package app.ui.image

import android.content.Context
import androidx.appcompat.widget.AppCompatImageView

/**
 * One image tile of a collage page. [BitmapTarget] creates it, gives it the bitmap, its fitted
 * size and a [b9.ImageTouchListener] so the user can drag it around the page; it needs nothing
 * beyond what an image view already does.
 */
class TouchImageView(context: Context) : AppCompatImageView(context)
