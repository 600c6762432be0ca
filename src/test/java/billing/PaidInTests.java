package billing;

/** Test-only: marks an item paid (or not) in the billing stand-in, which otherwise answers unpaid. */
public final class PaidInTests {
    private PaidInTests() {
    }

    public static void set(String sku, boolean paid) {
        if (paid) {
            BillingStandIn.paid.add(sku);
        } else {
            BillingStandIn.paid.remove(sku);
        }
    }
}
