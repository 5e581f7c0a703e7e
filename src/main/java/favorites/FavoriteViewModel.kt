package favorites

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.MutableLiveData
import docs.scan.DocumentIndex
import app.model.PdfList as PdfModel

class FavoriteViewModel : ViewModel() {


    val statusLiveData = MutableLiveData<List<PdfModel>?>()
    val errorLiveData = MutableLiveData<String>()
    val loadingLiveData = MutableLiveData<Boolean>()
    val checkedLiveData = MutableLiveData<String>()

    /** The search text typed on the home, recent and favourites tabs ("" when cleared). */
    @JvmField
    val homeQuery = MutableLiveData<String>()
    @JvmField
    val recentQuery = MutableLiveData<String>()
    @JvmField
    val favoriteQuery = MutableLiveData<String>()

    // Expects "<isFav>+<path>"; updates the favourite flag of the matching file.
    fun checkFavoritePosition(checked: String) {
        Log.e("CheckFavInAllFile", "checkFavPos: " + checked)
        try {
            // With no "+" the index below throws and is caught; a path that itself contains "+"
            // is kept whole after the first separator.
            val split = checked.split("+", limit = 2).toTypedArray()
            val fav = split[0].trim() == "true"
            val path = split[1].trim()
            val pdf = DocumentIndex.pdfs.find { it.absPath == path }
            pdf?.isFav = fav
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Posted even when parsing fails or no file matches.
        checkedLiveData.value = checked
    }


}
