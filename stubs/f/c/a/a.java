/*
 * Stand-in for the fingerprint helper's callback (f.c.a.a), which no registry serves: what
 * f.c.a.b reports to MyService2 below Android 9.
 */
package f.c.a;

import android.hardware.fingerprint.FingerprintManager;

public interface a {
    /** Below Android 6: no fingerprint API. */
    void k();

    /** No fingerprint hardware. */
    void e();

    /** No fingerprint enrolled. */
    void j();

    /** Authentication error. */
    void a(int code, String message);

    /** Authentication succeeded. */
    void a(FingerprintManager.CryptoObject cryptoObject);
}
