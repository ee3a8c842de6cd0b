/*
 * Stand-in for the Google Play billing client wrapper. Billing is not available here: it answers
 * UNPAID always. Product details never load, no purchase ever succeeds, a restore finds nothing.
 */
package billing;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class PurchaseManager {
    private static final PurchaseManager INSTANCE = new PurchaseManager();
    private final Map<String, ProductInfo> products = new HashMap<>();
    private final Listeners listeners = new Listeners();

    public static PurchaseManager getInstance() {
        return INSTANCE;
    }

    /** The product with this id (created unloaded and unpaid on first ask). */
    public synchronized ProductInfo getProduct(String id) {
        ProductInfo product = products.get(id);
        if (product == null) {
            product = new ProductInfo(id);
            products.put(id, product);
        }
        return product;
    }

    /** Would ask the store for product details; there is no store, so nothing changes. */
    public void refreshProducts() {
    }

    /** Would start the store's purchase flow; there is none, so it fails (returns false). */
    public boolean purchase(Activity activity, String productId) {
        return false;
    }

    /** Looks for earlier purchases: none are found; listeners recheck the (unpaid) state. */
    public void restorePurchases() {
        for (ProductInfo product : products.values().toArray(new ProductInfo[0])) {
            listeners.notifyChanged(2, product);
        }
    }

    public Listeners getPurchaseListeners() {
        return listeners;
    }

    /** The registered PurchaseListeners. */
    public static class Listeners {
        private final CopyOnWriteArrayList<PurchaseListener> list = new CopyOnWriteArrayList<>();

        public void addListener(PurchaseListener listener) {
            list.addIfAbsent(listener);
        }

        public void removeListener(PurchaseListener listener) {
            list.remove(listener);
        }

        void notifyChanged(int flag, ProductInfo product) {
            for (PurchaseListener listener : list) {
                listener.onPurchaseChanged(flag, product);
            }
        }
    }
}
