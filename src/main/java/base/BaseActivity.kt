package base

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import com.sysafen.ezteditor.core.common.AppLocaleManager

/**
 * Base of the app's plain screens: each one starts with the language the user picked in the app
 * (not only the system's), the same way the Application does.
 */
open class BaseActivity : AppCompatActivity() {

    override fun attachBaseContext(newBase: Context) {
        // The locale is wrapped before onCreate, so resources load in the chosen language.
        super.attachBaseContext(AppLocaleManager.wrap(newBase))
    }
}
