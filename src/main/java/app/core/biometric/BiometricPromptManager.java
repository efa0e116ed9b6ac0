/*
 * Runs a biometric check and turns its outcome into calls on a BiometricCallback. The Builder
 * collects the prompt texts. authenticate first rejects Android versions before 10, and devices
 * that report no hardware, unavailable hardware or no enrolled biometrics. It then builds and
 * shows the platform prompt. Both the negative button and the prompt callbacks run on the
 * context's main executor, so the caller's methods run on the main thread.
 */
package app.core.biometric;

import android.content.Context;
import android.content.DialogInterface;
import android.hardware.biometrics.BiometricManager;
import android.hardware.biometrics.BiometricPrompt;
import android.os.Build;
import android.os.CancellationSignal;

/**
 * Shows the platform's biometric prompt (Android 10 and later) and reports the outcome to a
 * BiometricCallback.
 */
public class BiometricPromptManager {

    private final Context context;
    private final String title;
    private final String subtitle;
    private final String description;
    private final String negativeButtonText;

    private BiometricPromptManager(Builder builder) {
        context = builder.context;
        title = builder.title;
        subtitle = builder.subtitle;
        description = builder.description;
        negativeButtonText = builder.negativeButtonText;
    }

    public void authenticate(final BiometricCallback callback) {
        // BiometricManager and the BiometricPrompt calls below need API 29 (Q), so older devices
        // stop here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            callback.onSdkVersionNotSupported();
            return;
        }
        // Only these three results stop early. Success and any other code go on to show the
        // prompt.
        switch (context.getSystemService(BiometricManager.class).canAuthenticate()) {
            case BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE:
                callback.onBiometricNotSupported();
                return;
            case BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE:
                callback.onBiometricNotAvailable();
                return;
            case BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED:
                callback.onBiometricNotEnrolled();
                return;
        }
        try {
            BiometricPrompt prompt = new BiometricPrompt.Builder(context)
                    .setTitle(title)
                    .setSubtitle(subtitle)
                    .setDescription(description)
                    .setNegativeButton(negativeButtonText, context.getMainExecutor(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            callback.onAuthenticationCancelled();
                        }
                    })
                    .build();
            // The CancellationSignal is not kept, so the prompt ends only through the user or the
            // system.
            prompt.authenticate(new CancellationSignal(), context.getMainExecutor(), new BiometricPrompt.AuthenticationCallback() {
                @Override
                public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                    callback.onAuthenticationSuccessful();
                }

                @Override
                public void onAuthenticationFailed() {
                    callback.onAuthenticationFailed();
                }

                @Override
                public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
                    callback.onAuthenticationHelp(helpCode, helpString);
                }

                @Override
                public void onAuthenticationError(int errorCode, CharSequence errString) {
                    // For example, the user dismissing the prompt (USER_CANCELED) or the system
                    // cancelling it (CANCELED) both become onAuthenticationCancelled. Any other
                    // code, such as a lockout, goes to onAuthenticationError.
                    if (errorCode == BiometricPrompt.BIOMETRIC_ERROR_CANCELED || errorCode == BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED) {
                        callback.onAuthenticationCancelled();
                    } else {
                        callback.onAuthenticationError(errorCode, errString);
                    }
                }
            });
        } catch (Exception e) {
            callback.onInternalError(e.getMessage());
        }
    }

    /**
     * Setters return the builder so calls can be chained. Any text left unset stays null and is
     * handed to the platform builder as is.
     */
    public static class Builder {
        private final Context context;
        private String title;
        private String subtitle;
        private String description;
        private String negativeButtonText;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setSubtitle(String subtitle) {
            this.subtitle = subtitle;
            return this;
        }

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder setNegativeButtonText(String negativeButtonText) {
            this.negativeButtonText = negativeButtonText;
            return this;
        }

        public BiometricPromptManager build() {
            return new BiometricPromptManager(this);
        }
    }
}
