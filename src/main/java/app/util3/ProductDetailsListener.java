package app.util3;

import app.support2.MultiRoleHandler;

/** Stand-in for Play Billing's ProductDetailsResponseListener; the products are the handler's primary list. */
public interface ProductDetailsListener {
    void onProductDetails(Snapshot snapshot, MultiRoleHandler detailsHandler);
}
