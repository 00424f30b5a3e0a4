// Stand-in for the billing service (PayPal): payments are not completed unless a test sets them paid.
package billing;

public class BillingStandIn {
    private static boolean paid = false;

    public static boolean pay(String item, double amount) {
        return paid;
    }

    public static void setPaid(boolean value) {
        paid = value;
    }
}
