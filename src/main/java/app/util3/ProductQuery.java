package app.util3;

/**
 * One product of a product-details query: its store id and its type ("subs" for subscriptions,
 * "inapp" for one-time products). Callers fill the fields, then build() checks them and hands out
 * a frozen copy, so later changes to this builder don't reach a query already made.
 */
public final class ProductQuery {
    public String productId;
    public String productType;

    /** Returns a copy of this product; throws IllegalArgumentException if the id or type is missing. */
    public ProductQuery build() {
        if (productId == null) {
            throw new IllegalArgumentException("Product id must be provided.");
        }
        if (productType == null) {
            throw new IllegalArgumentException("Product type must be provided.");
        }
        ProductQuery copy = new ProductQuery();
        copy.productId = productId;
        copy.productType = productType;
        return copy;
    }
}
