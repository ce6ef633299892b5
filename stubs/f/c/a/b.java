/*
 * Stand-in for the fingerprint helper (f.c.a.b), which no registry serves: listens for a
 * fingerprint through FingerprintManager and reports to its f.c.a.a callback.
 */
package f.c.a;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;

public class b {
    private final Context context;
    private final a callback;
    private CancellationSignal cancellationSignal;

    private b(Context context, a callback) {
        this.context = context;
        this.callback = callback;
    }

    public static b a(Context context, a callback) {
        return new b(context, callback);
    }

    /** Starts listening. */
    public void a() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            callback.k();
            return;
        }
        FingerprintManager manager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
        if (manager == null || !manager.isHardwareDetected()) {
            callback.e();
        } else if (!manager.hasEnrolledFingerprints()) {
            callback.j();
        } else {
            cancellationSignal = new CancellationSignal();
            manager.authenticate(null, cancellationSignal, 0, new FingerprintManager.AuthenticationCallback() {
                @Override
                public void onAuthenticationError(int errorCode, CharSequence errString) {
                    callback.a(errorCode, String.valueOf(errString));
                }

                @Override
                public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                    callback.a(result.getCryptoObject());
                }
            }, null);
        }
    }

    /** Stops listening. */
    public void b() {
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
        }
    }
}
