package binding

import android.content.Context
import widgets.WidgetRegistry

/** A [WidgetRegistry] bound to the [context] it works in, as the injector provides it. */
class WidgetBinding(@JvmField val context: Context, @JvmField val registry: WidgetRegistry)
