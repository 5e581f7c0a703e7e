package query

import app.util3.ProductQuery

/**
 * Builds the parameters of a product-details query from the products to look up, all of one
 * type (the store answers one type per query).
 *
 * @property kind which query the creator makes; 21 is a product-details query.
 * @property flag an option the creator passes with the query; kept for it, not read here.
 */
class QueryRequest(@JvmField val kind: Int, @JvmField val flag: Boolean) {

    private var products: List<Any?> = emptyList()

    /** Sets the products to query, each a built [ProductQuery]. */
    fun setProducts(list: List<Any?>) {
        products = list
    }

    /**
     * Returns the query parameters: a read-only copy of the products. Throws
     * IllegalArgumentException when the list is empty or mixes product types, e.g. "subs" with
     * "inapp".
     */
    fun buildParams(): List<ProductQuery> {
        require(products.isNotEmpty()) { "Product list cannot be empty." }
        val items = products.map { it as ProductQuery }
        require(items.all { it.productType == items[0].productType }) {
            "All products should be of the same product type."
        }
        return items.toList()
    }
}
