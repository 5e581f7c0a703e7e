package favorites

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.i0_2
import docs.scan.AppRatingConfig
import model.PdfModel

class FavoriteViewModel : ViewModel() {


    val statusLiveData = i0_2<List<PdfModel>?>()
    val errorLiveData = i0_2<String>()
    val loadingLiveData = i0_2<Boolean>()
    val checkedLiveData = i0_2<String>()

    // Expects "<isFav>+<path>"; updates the favourite flag of the matching file.
    fun checkFavoritePosition(checked: String) {
        Log.e("CheckFavInAllFile", "checkFavPos: " + checked)
        try {
            // With no "+" the index below throws and is caught; a path that itself contains "+"
            // keeps only its first segment.
            val split = checked.split("+").toTypedArray()
            val fav = split[0].trim() == "true"
            val path = split[1].trim()
            val pdf = AppRatingConfig.pdfs.find { it.absPath == path }
            pdf?.isFav = fav
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Posted even when parsing fails or no file matches.
        checkedLiveData.k(checked)
    }


}
