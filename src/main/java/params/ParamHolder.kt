package params

/**
 * Parameters told apart by [kind]. Kind 18 is the subscription-update part of billing flow
 * parameters for a purchase that replaces no earlier subscription.
 */
class ParamHolder(@JvmField val kind: Int)
