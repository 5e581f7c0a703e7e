package app.util3;

import java.util.List;

import app.support2.TaskHandler;

/**
 * Stand-in for Play Billing's BillingFlowParams: what a purchase flow is launched with. Its
 * builder is a TaskHandler whose primary holds the product parameters and whose build() checks
 * them and fills these fields.
 */
public final class BillingFlowParams {
    /** Kind of the TaskHandler that builds flow parameters. */
    public static final int BUILDER_KIND = 19;

    public boolean hasPackageName;
    public Object updateParams;
    public List<Object> extras;
    /** The product parameters, one per product bought in the flow. */
    public List<?> products;

    /** A builder with no products yet: set its primary to the list of product parameters. */
    public static TaskHandler newBuilder() {
        return new TaskHandler(BUILDER_KIND, null, null);
    }
}
