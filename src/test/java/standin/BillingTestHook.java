/*
 * Test-only: the one way to make the billing stand-in answer "paid" for an order.
 */
package standin;

public class BillingTestHook {

    public static void markPaid(String orderId) {
        BillingEndpoints.PAID.add(orderId);
    }
}
