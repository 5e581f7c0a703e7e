package app.util3;

/** Stand-in for Play Billing's AcknowledgePurchaseParams: the token of the purchase to acknowledge. */
public final class AcknowledgeParams {
    public String purchaseToken;
}
