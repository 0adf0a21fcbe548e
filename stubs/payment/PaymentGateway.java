// Stand-in for the payment gateway (billing is not rebuilt here).
// pay() answers on the main thread. It answers unpaid unless a test called setPaid(true); the
// app itself never calls setPaid.
package payment;

import android.os.Handler;
import android.os.Looper;

import java.util.Objects;

public final class PaymentGateway {

    public interface Callback {
        void onResult(boolean paid, String message);
    }

    private static volatile boolean paid;

    private PaymentGateway() {
    }

    /** For tests: whether later pay() calls answer paid. False by default. */
    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    public static void pay(String orderId, String amount, Callback callback) {
        Objects.requireNonNull(callback, "callback");
        boolean result = paid;
        String message = result
                ? "Payment of " + amount + " for order " + orderId + " completed"
                : "Payment not completed for order " + orderId;
        new Handler(Looper.getMainLooper()).post(() -> callback.onResult(result, message));
    }
}
