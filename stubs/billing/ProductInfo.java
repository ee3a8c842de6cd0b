/*
 * Stand-in for the billing library's product (store details plus purchase state). Billing is not
 * available: details never load, so a product stays disabled, and it is never purchased.
 */
package billing;

import java.text.NumberFormat;
import java.util.Currency;

public class ProductInfo {
    private final String id;
    private String price;
    private String originalPrice;
    private long priceMicros;
    private String currencyCode;
    private int discountType;
    private boolean enabled;

    ProductInfo(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    /** True once the store's details (prices) are loaded; never here. */
    public boolean isEnabled() {
        return enabled;
    }

    /** Always false: no purchase can be made or found without billing. */
    public boolean isPurchased() {
        return false;
    }

    public String getPrice() {
        return price;
    }

    public String getOriginalPrice() {
        return originalPrice;
    }

    /** 0 means no offer. */
    public int getDiscountType() {
        return discountType;
    }

    /** The price times multiple, formatted in the product's currency. */
    public String getPriceByMultiple(double multiple) {
        NumberFormat format = NumberFormat.getCurrencyInstance();
        if (currencyCode != null) {
            format.setCurrency(Currency.getInstance(currencyCode));
        }
        return format.format(priceMicros * multiple / 1000000.0);
    }
}
