package app.support2

import android.content.Context
import app.util3.BillingProduct
import com.synedor.documentreader.wordoffice.common.Prefs

/**
 * A holder of two values whose meaning is set by the role it was made for (see [kind]):
 * - the billing helper of the application and the premium screens ([MultiHolder] (context));
 * - the builder of one product's purchase parameters: [primary] the product, [secondary] the
 *   offer token of the plan bought;
 * - a session remembering the last payload sent ([primary]), cleared by ClearSessionTask.
 */
class MultiHolder {

    @JvmField val kind: Int
    @JvmField var primary: Any? = null
    @JvmField var secondary: Any? = null

    /** An empty holder: a product parameters builder, or a session with nothing sent yet. */
    constructor() {
        kind = KIND_VALUES
    }

    /**
     * A pair built whole, e.g. a PDF translation request ([primary]) with the bindings of its
     * segments to the page blocks they replace ([secondary]).
     */
    constructor(primary: Any?, secondary: Any?) {
        kind = KIND_VALUES
        this.primary = primary
        this.secondary = secondary
    }

    /** The billing helper of [context]'s screen or application; it keeps the application context. */
    constructor(context: Context) {
        kind = KIND_BILLING
        primary = context.applicationContext ?: context
    }

    /** Sets the product a purchase parameters builder is for. */
    fun setSource(product: BillingProduct?) {
        primary = product
    }

    /**
     * Billing helper: stores [state] as the app's "Premium" flag (1 once a purchase is
     * acknowledged), where the ads and premium screens read it. Called only after Play acknowledged
     * a purchase.
     */
    fun setPremiumState(state: Int) {
        Prefs(primary as Context).setPremium(state)
    }

    companion object {
        const val KIND_VALUES = 0
        const val KIND_BILLING = 1
    }
}
