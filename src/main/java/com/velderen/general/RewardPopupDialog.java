/*
 * A reward popup that shows a separate AlertDialog built from the reward_popup_dialog layout, and
 * then dismisses the outer dialog. bindViews fills the title, button and description from the
 * RewardInfo. Tapping the activate button starts its progress and sends an "add" reward request.
 * On response, the description shows the returned text, the button hides, the floating button
 * appears, and a five-second timer closes the inner dialog.
 */
package com.velderen.general;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.os.CountDownTimer;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.velderen.NuCash.NL.R;
import com.velderen.general.AppUtils;
import com.dd.CircularProgressButton;
import com.github.clans.fab.FloatingActionButton;

import app.callback2.ResponseCallback;
import app.data.ApiRequest;
import app.core.model.RewardInfo;

public class RewardPopupDialog extends AlertDialog implements View.OnClickListener {

  private Context context;
  private CircularProgressButton activateButton;
  private TextView descriptionView;
  private TextView titleView;
  private RewardInfo rewardInfo;
  private FloatingActionButton floatingButton;

  /**
   * This is the dialog actually shown; startAutoDismiss closes it, so showDialog must have run
   * first.
   */
  AlertDialog dialog;

  public RewardPopupDialog(Context context, RewardInfo rewardInfo) {
    super(context);
    // Context and rewardInfo are set before showDialog because bindViews reads both.
    this.context = context;
    this.rewardInfo = rewardInfo;
    showDialog();
    // This closes the outer dialog; the inner dialog stays on screen.
    this.dismiss();
  }

  private void setListeners() {
    activateButton.setOnClickListener(this);
  }

  private void bindViews(View view) {
    // Views are found in the inflated layout, not in this dialog's own window.
    activateButton = (CircularProgressButton) view.findViewById(R.id.btn_reward_activate);
    descriptionView = (TextView) view.findViewById(R.id.txt_reward_desc);
    descriptionView.setVisibility(View.VISIBLE);
    descriptionView.setMovementMethod(new ScrollingMovementMethod());
    titleView = (TextView) view.findViewById(R.id.reward_popup_title);

    // Autosize needs API 26 or later; the title scales from 1 to 18 dip in steps of 1, and older
    // versions keep the fixed size.
    if (Build.VERSION.SDK_INT >= 26) {
      titleView.setAutoSizeTextTypeUniformWithConfiguration(1, 18, 1, TypedValue.COMPLEX_UNIT_DIP);
    }

    if (Build.VERSION.SDK_INT >= 26) {
      activateButton.setAutoSizeTextTypeUniformWithConfiguration(1, 17, 1,
          TypedValue.COMPLEX_UNIT_DIP);
    }

    floatingButton = (FloatingActionButton) view.findViewById(R.id.fab_reward_popup_dailogue);
    floatingButton.setVisibility(View.GONE);

    // The listener is attached only after activateButton has been found.
    setListeners();

    activateButton.setText(rewardInfo.title);
    titleView.setText(rewardInfo.title);
    activateButton.setCompleteText("Activated");
    activateButton
        .setBackgroundColor(AppUtils.getColor(context, R.color.submit_button));
    activateButton.setStrokeColor(AppUtils.getColor(context, R.color.submit_button));
    // Repair a "\u00fc" that was decoded as two Latin-1 characters
    descriptionView.setText(rewardInfo.description.replace("\u00c3\u00bc", "\u00fc"));
    activateButton.setIndeterminateProgressMode(true);
  }

  private void startAutoDismiss() {
    activateButton.setIndeterminateProgressMode(true);

    // Runs 5000 ms in total; the 1000 ms ticks do nothing, and onFinish closes the inner dialog.
    new CountDownTimer(5000, 1000) {
      @Override
      public void onTick(long millisUntilFinished) {
      }

      @Override
      public void onFinish() {
        dialog.dismiss();
      }
    }.start();
    activateButton.setProgress(1);
  }

  private void activateReward() {
    ApiRequest apiRequest = new ApiRequest(context);
    apiRequest.sendRewardRequest(new ResponseCallback() {
      @Override
      public void onResponse(Object data) {
        // The response is cast to String, so any other type throws ClassCastException.
        descriptionView.setText((String) data);
        activateButton.setVisibility(View.GONE);
        floatingButton.setVisibility(View.VISIBLE);
        startAutoDismiss();
      }
    }, "add");
  }

  public void showDialog() {
    AlertDialog.Builder dialogBuilder = null;
    LayoutInflater inflater =
        (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View rewardDialogView = inflater.inflate(R.layout.reward_popup_dialog, null);
    bindViews(rewardDialogView);
    dialogBuilder = new AlertDialog.Builder(this.context);
    dialogBuilder.setView(rewardDialogView);
    // The dialog cannot be cancelled, so in this code only the timer closes it.
    dialogBuilder.setCancelable(false);
    dialog = dialogBuilder.create();
    dialog.show();
  }

  @Override
  public void onClick(View v) {
    // Only the activate button is handled; other ids are ignored.
    switch (v.getId()) {
      case R.id.btn_reward_activate:
        activateButton.setProgress(1);
        activateReward();
        break;
    }
  }
}
