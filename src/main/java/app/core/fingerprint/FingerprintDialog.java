/*
 * Shows a biometric prompt through a BiometricPromptManager and reports its outcome to a
 * FingerprintCallback. The nested Builder passes title, subtitle, description and negative button
 * text straight to the manager's own builder, and build wraps the result. show starts
 * authentication and turns each BiometricCallback event into one FingerprintCallback call, folding
 * every "biometrics unavailable" event into onCheckFailed and splitting errors into lockout and
 * the rest.
 */
package app.core.fingerprint;

import android.content.Context;
import android.hardware.biometrics.BiometricPrompt;

import app.core.biometric.BiometricCallback;
import app.core.biometric.BiometricPromptManager;

/**
 * The fingerprint check of the profile screen: the platform's biometric prompt, shown through
 * BiometricPromptManager, with its outcome reported to a FingerprintCallback.
 */
public class FingerprintDialog {

    private final BiometricPromptManager prompt;

    /**
     * Private, so the Builder's build is the only way to get an instance.
     */
    private FingerprintDialog(BiometricPromptManager prompt) {
        this.prompt = prompt;
    }

    public void show(final FingerprintCallback callback) {
        // The anonymous callback only forwards; the FingerprintCallback passed to show receives
        // every outcome, on whatever thread the manager calls back on.
        prompt.authenticate(new BiometricCallback() {
            @Override
            public void onSdkVersionNotSupported() {
                // The four unavailable cases (old SDK, unsupported, not available, not enrolled)
                // all reach the same onCheckFailed, so the caller cannot tell them apart.
                callback.onCheckFailed();
            }

            @Override
            public void onBiometricNotSupported() {
                callback.onCheckFailed();
            }

            @Override
            public void onBiometricNotAvailable() {
                callback.onCheckFailed();
            }

            @Override
            public void onBiometricNotEnrolled() {
                callback.onCheckFailed();
            }

            @Override
            public void onAuthenticationFailed() {
                callback.onAuthFailed();
            }

            @Override
            public void onAuthenticationCancelled() {
                callback.onCancel();
            }

            @Override
            public void onAuthenticationSuccessful() {
                callback.onSuccess();
            }

            @Override
            public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
                callback.onHelp(helpCode, helpString);
            }

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                // Both the temporary and the permanent lockout codes go to onLockout; any other
                // code goes to onError with its code and text unchanged.
                if (errorCode == BiometricPrompt.BIOMETRIC_ERROR_LOCKOUT || errorCode == BiometricPrompt.BIOMETRIC_ERROR_LOCKOUT_PERMANENT) {
                    callback.onLockout();
                } else {
                    callback.onError(errorCode, errString);
                }
            }

            @Override
            public void onInternalError(String error) {
                callback.onMessage(error);
            }
        });
    }

    public static class Builder {
        private final BiometricPromptManager.Builder builder;

        public Builder(Context context) {
            builder = new BiometricPromptManager.Builder(context);
        }

        /**
         * Each setter returns this so the calls can be chained before build.
         */
        public Builder setTitle(String title) {
            builder.setTitle(title);
            return this;
        }

        public Builder setSubtitle(String subtitle) {
            builder.setSubtitle(subtitle);
            return this;
        }

        public Builder setDescription(String description) {
            builder.setDescription(description);
            return this;
        }

        public Builder setNegativeButtonText(String text) {
            builder.setNegativeButtonText(text);
            return this;
        }

        public FingerprintDialog build() {
            return new FingerprintDialog(builder.build());
        }
    }
}
