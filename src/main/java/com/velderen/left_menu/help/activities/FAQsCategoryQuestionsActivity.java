package com.velderen.left_menu.help.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.velderen.NuCash.NL.R;
import com.velderen.customComponents.TaggedList;
import com.velderen.general.AppUtils;
import com.velderen.general.ResultStatus;

import app.callback2.ResponseCallback;
import app.core.adapter.list.CategoryListAdapter;
import app.data.ApiRequest;
import app.model.Faq;

/**
 * The questions of one FAQ category ("categoryId"); a tapped question opens its answer.
 */
public class FAQsCategoryQuestionsActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    ListView listView;
    TaggedList<Faq> questions = new TaggedList<>();
    String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.info_activity_faq_questions);
        title = getIntent().getStringExtra("title");
        setTitle(title);
        listView = (ListView) findViewById(R.id.info_faq_questions_list);
        listView.setOnItemClickListener(this);
        new ApiRequest(this).getFaqQuestions(new ResponseCallback() {
            @Override
            public void onResponse(Object data) {
                TaggedList<Faq> result = (TaggedList<Faq>) data;
                if (result.status == ResultStatus.SUCCESS) {
                    questions = result;
                    listView.setAdapter(new CategoryListAdapter(FAQsCategoryQuestionsActivity.this, questions, "top"));
                } else if (result.status == ResultStatus.FAILURE) {
                    AppUtils.showMessage(FAQsCategoryQuestionsActivity.this, result.message);
                } else {
                    AppUtils.showMessage(FAQsCategoryQuestionsActivity.this, AppUtils.getString(FAQsCategoryQuestionsActivity.this, R.string.SOMETHING_WENT_WRONG_MSG));
                }
            }
        }, getIntent().getIntExtra("categoryId", 0));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Faq faq = questions.get(position);
        Intent intent = new Intent(this, FAQAnswerActivity.class);
        intent.putExtra("q", faq.question);
        intent.putExtra("a", faq.answer);
        intent.putExtra("title", title);
        startActivity(intent);
    }
}
