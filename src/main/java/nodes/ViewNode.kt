package nodes

import android.view.View

/**
 * A view held by a handler so that a handler can report through reflow.ReflowUtils.hasNode whether it currently holds one.
 */
class ViewNode(@JvmField val view: View?)
