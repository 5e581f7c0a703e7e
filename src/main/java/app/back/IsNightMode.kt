/*
 * Tells whether a Resources configuration is in night mode by masking uiMode to its night bits.
 */
package app.back

import android.content.res.Configuration
import android.content.res.Resources

object IsNightMode : (Resources) -> Boolean {

    override fun invoke(resources: Resources): Boolean {
        return (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
    }
}
