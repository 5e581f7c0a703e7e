/*
 * On first use, maps each currency found among the available locales to one locale that uses it,
 * sorted by currency display name.
 */
package premium

import android.icu.util.Currency
import java.util.Arrays
import java.util.Comparator
import java.util.Locale
import java.util.TreeMap

object CurrencyLocaleRegistry {
    val localeCurrencies: TreeMap<Currency, Locale> =
        TreeMap<Currency, Locale>(Comparator.comparing { obj: Currency -> obj.getDisplayName() })

    init {
        Arrays.stream(Locale.getAvailableLocales())
            .forEach { locale: Locale ->
                try {
                    // Locales whose lookup or insert throws are skipped; a repeated currency keeps
                    // the latest locale.
                    localeCurrencies.put(Currency.getInstance(locale), locale)
                } catch (e: Exception) {
                }
            }
    }
}
