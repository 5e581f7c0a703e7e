package app.util3;

import app.support2.MultiRoleHandler;

/** The product details listener of the newer premium screens (same answer as ProductDetailsListener). */
public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(Snapshot billingResult, MultiRoleHandler result);
}
