package drawer

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/** One row of the navigation drawer list: a single text view. */
class DrawerViewHolder(@JvmField val titleView: TextView) : RecyclerView.ViewHolder(titleView)
