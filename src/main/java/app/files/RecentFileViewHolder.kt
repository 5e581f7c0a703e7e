/*
 * Holds the six views of a recent-file row, each looked up by id once when the holder is created.
 * Binding code can then set the icon, name, date, size, favourite mark and menu button without
 * searching the view again.
 */
package app.files

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.synedor.documentreader.wordoffice.R

class RecentFileViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val icon: ImageView = view.findViewById(R.id.ivPdfIcon)
    val nameView: TextView = view.findViewById(R.id.tvPdfName)
    val dateView: TextView = view.findViewById(R.id.tvPdfDate)
    val sizeView: TextView = view.findViewById(R.id.tvPdfSize)
    val favIcon: ImageView = view.findViewById(R.id.ivPdfFav)
    val menuIcon: ImageView = view.findViewById(R.id.ivPdfMenu)
}
