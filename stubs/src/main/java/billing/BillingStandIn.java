package billing;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the app store's billing service, which is not rebuilt here: nothing is paid, so
 * every purchase is refused. Only code among the tests may add to the paid items.
 */
public final class BillingStandIn {
    static final Set<String> paid = new HashSet<>();

    private BillingStandIn() {
    }

    public static boolean isPurchased(String sku) {
        return paid.contains(sku);
    }
}
