/*
 * Outcomes of a biometric check, called by BiometricPromptManager.
 */
package app.core.biometric;

/**
 * Outcomes of a biometric sign-in that BiometricPromptManager reports.
 */
public interface BiometricCallback {

    void onSdkVersionNotSupported();

    void onBiometricNotSupported();

    void onBiometricNotAvailable();

    void onBiometricNotEnrolled();

    void onAuthenticationFailed();

    /**
     * Called both for the negative button and for a system or user cancel error.
     */
    void onAuthenticationCancelled();

    void onAuthenticationSuccessful();

    void onAuthenticationHelp(int helpCode, CharSequence helpString);

    void onAuthenticationError(int errorCode, CharSequence errString);

    void onInternalError(String error);
}
