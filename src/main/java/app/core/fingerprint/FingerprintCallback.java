package app.core.fingerprint;

/**
 * Outcomes of the fingerprint (biometric) check that FingerprintDialog reports.
 */
public interface FingerprintCallback {

    /** The device has no usable biometrics: unsupported, no hardware or none enrolled. */
    void onCheckFailed();

    void onSuccess();

    /**
     * Every error other than a lockout, with the platform's code and text.
     */
    void onError(int errMsgId, CharSequence errString);

    /** A finger or face was not recognised; the prompt stays open. */
    void onAuthFailed();

    /**
     * A hint while the prompt stays open, with the platform's code and text.
     */
    void onHelp(int helpMsgId, CharSequence helpString);

    /** The check could not run; the message says why. */
    void onMessage(String message);

    /** Too many attempts: biometrics are locked for now. */
    void onLockout();

    void onCancel();

    void onPermissionDenied();

    void onRetry();
}
