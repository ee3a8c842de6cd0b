/*
 * Stand-in for the billing library's listener. Billing is not available; see PurchaseManager.
 */
package billing;

/** Told when a product changes: flag bit 1 = product details, bit 2 = purchase state. */
public interface PurchaseListener {
    void onPurchaseChanged(int flag, ProductInfo product);
}
