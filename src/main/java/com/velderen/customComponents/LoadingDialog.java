package com.velderen.customComponents;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.velderen.NuCash.NL.R;

import app.callback.VisibilityListener;

/**
 * The security popup before a payout or an account change: shows the confirmation text it is given
 * and asks for the user's password. The callers' fourth argument (a limit, a later field or an empty
 * string) is not shown. The listener hears onShow when the password is right, onHide when it is
 * wrong, onLoad when none was entered and onReset on cancel.
 */
public class LoadingDialog extends Dialog implements View.OnClickListener {

    private final VisibilityListener listener;
    private final String password;
    private final String confirmationText;
    private EditText passwordField;

    /**
     * amount is not kept.
     */
    public LoadingDialog(VisibilityListener listener, Context context, String password, String amount, String confirmationText) {
        super(context);
        this.listener = listener;
        this.password = password;
        this.confirmationText = confirmationText;
        // Must come before setContentView in onCreate, because a window feature can't be requested
        // once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_security_popup);
        TextView message = findViewById(R.id.txt_account_security_popup_message);
        message.setText(confirmationText);
        passwordField = findViewById(R.id.et_account_security_popup_password);
        findViewById(R.id.btn_account_security_popup_ok).setOnClickListener(this);
        findViewById(R.id.btn_account_security_popup_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Any other click on a registered button is OK and checks the password.
        if (view.getId() == R.id.btn_account_security_popup_cancel) {
            // Nothing here dismisses the dialog; that is left to the listener.
            listener.onReset();
            return;
        }
        String entered = passwordField.getText().toString();
        // Checked before the comparison, so an empty entry never reaches onShow.
        if (entered.isEmpty()) {
            listener.onLoad();
        } else if (entered.equals(password)) {
            listener.onShow();
        } else {
            listener.onHide();
        }
    }
}
