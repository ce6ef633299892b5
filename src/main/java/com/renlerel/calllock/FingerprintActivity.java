package com.renlerel.calllock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.biometric.BiometricPrompt;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Fingerprint prompt that unlocks a locked call. Success stops MyService2, while an error or
 * cancel only closes this screen.
 */
public class FingerprintActivity extends AppCompatActivity {
    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            FingerprintActivity.this.finish();
        }
    };
    private ExecutorService executor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Other components can close this screen with a local "finish" broadcast. The receiver is
        // removed in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(this.finishReceiver, new IntentFilter("finish"));

        // Authentication callbacks run on this background thread, not on the main thread. It is
        // shut down in onDestroy.
        this.executor = Executors.newSingleThreadExecutor();
        BiometricPrompt biometricPrompt = new BiometricPrompt(this, executor, new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                super.onAuthenticationError(errorCode, errString);
                // The negative (cancel) button gives its own error code. Both branches close the screen and leave the
                // lock service running.
                if (errorCode == BiometricPrompt.ERROR_NEGATIVE_BUTTON) {
                    Log.d("biometric", "cancelled");
                    FingerprintActivity.this.finish();
                } else {
                    Log.d("biometric", "error");
                    FingerprintActivity.this.finish();
                }

            }

            @Override
            public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                super.onAuthenticationSucceeded(result);
                Log.d("biometric", "success");
                Intent intent = new Intent(FingerprintActivity.this, MyService2.class);
                // Stopping the service is what removes the lock from the call.
                FingerprintActivity.this.stopService(intent);
                FingerprintActivity.this.finish();
            }

            @Override
            public void onAuthenticationFailed() {
                // A fingerprint that does not match leaves the prompt open for another try.
                super.onAuthenticationFailed();
                Log.d("biometric", "not valid");
            }
        });
        BiometricPrompt.PromptInfo.Builder promptInfo = (new BiometricPrompt.PromptInfo.Builder()).setTitle(this.getString(R.string.app_name)).setSubtitle(this.getString(R.string.unlock_call_with_your_finger)).setNegativeButtonText(this.getString(R.string.cancel));
        biometricPrompt.authenticate(promptInfo.build());
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.finishReceiver);
        this.executor.shutdown();
        super.onDestroy();
    }
}
