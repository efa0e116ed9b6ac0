package com.velderen.left_menu.help.activities;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.velderen.NuCash.NL.R;
import com.velderen.general.AppUtils;

/**
 * The answer to one FAQ: the question ("q") and its answer ("a", HTML) under the title ("title").
 */
public class FAQAnswerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.info_activity_faq_answer);
        setTitle(getIntent().getStringExtra("title"));
        ((TextView) findViewById(R.id.info_faq_answer_question)).setText(getIntent().getStringExtra("q"));
        ((TextView) findViewById(R.id.info_faq_answer_answer)).setText(AppUtils.formatTitle(getIntent().getStringExtra("a")));
    }
}
