// Stand-in for the payment provider (the outside billing service that takes the money; it is not rebuilt here).
// It answers every payment "not paid"; only a test's own call to answerPaidOnce() makes the next payment go through.
package paystub;

public final class PayProvider {
    private static boolean paidOnce;

    private PayProvider() {
    }

    /** For tests only: the next payment answers paid. */
    public static void answerPaidOnce() {
        paidOnce = true;
    }

    /** Hands an order's payment to the provider; true when it went through. */
    public static boolean pay(String orderSn, String amount) {
        boolean paid = paidOnce;
        paidOnce = false;
        return paid;
    }
}
