/*
 * STAND-IN for the in-app billing service, which is not rebuilt here. It always answers unpaid:
 * nothing is ever owned, and a purchase never completes but reports a billing error to the
 * handler. Only what MainActivity and ConsoleFragment call is here.
 */
package c.b.a.a.a;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.Collections;
import java.util.List;

public class c_2 {

    /** The billing handler that MainActivity implements. */
    public interface c_3 {
        /** A billing error, with its code. */
        void a(int errorCode, Throwable error);

        /** A product was purchased. */
        void a(String productId, h details);

        /** Billing is ready. */
        void e();

        /** The purchase history was restored. */
        void f();
    }

    /** The error code reported for every purchase: billing is unavailable. */
    public static final int BILLING_UNAVAILABLE = 3;

    private final c_3 handler;

    public c_2(Context context, String licenseKey, String merchantId, c_3 handler) {
        this.handler = handler;
    }

    /** Initialises billing: the handler hears that billing is ready. */
    public void c() {
        handler.e();
    }

    /** Handles an activity result; there is never one of billing's to handle. */
    public boolean a(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /** Releases the service. */
    public void g() {
    }

    /** The product ids owned: none. */
    public List<String> e() {
        return Collections.emptyList();
    }

    /** A purchase never completes: the handler hears a billing error. */
    public boolean purchase(Activity activity, String productId, String developerPayload) {
        handler.a(BILLING_UNAVAILABLE, null);
        return false;
    }
}
