package com.velderen.left_menu.help.activities;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.velderen.NuCash.NL.R;
import com.velderen.general.AppUtils;

import app.model.HelpTicket;

/**
 * One help ticket, as the intent carries it under "KEY": subject, date and status, the user's
 * message and the support answer.
 */
public class HelpTicketDetailActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.info_activity_help_ticket_detail);
        HelpTicket ticket = (HelpTicket) getIntent().getSerializableExtra("KEY");
        setTitle(ticket.subject);
        ((TextView) findViewById(R.id.info_help_ticket_detail_subject)).setText(ticket.subject);
        ((TextView) findViewById(R.id.info_help_ticket_detail_status)).setText(ticket.date + "  " + ticket.status);
        ((TextView) findViewById(R.id.info_help_ticket_detail_message)).setText(AppUtils.formatTitle(ticket.message));
        ((TextView) findViewById(R.id.info_help_ticket_detail_answer)).setText(AppUtils.formatTitle(ticket.answer));
    }
}
