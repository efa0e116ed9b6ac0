/*
 * Builds each question row with a spinner whose first entry is a placeholder, followed by the
 * question's options. The spinner starts on the stored answer. Each later selection writes the
 * answer back to the QuestionItem and into ExtraInformationFragment.result, which needs an entry
 * at every question position already, since set replaces an entry rather than adding one.
 */
package app.core.adapter.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.velderen.NuCash.NL.R;
import com.velderen.customComponents.TaggedList;
import com.velderen.left_menu.details.ExtraInformationFragment;

import java.util.ArrayList;

import app.model.QuestionItem;

/**
 * The extra-information questions, each with a drop-down of its answers behind a "select"
 * placeholder. A chosen answer is kept in the question and in ExtraInformationFragment.result at
 * the question's position ("" for the placeholder).
 */
public class QuestionAdapter extends BaseAdapter {

    private final Context context;
    private final TaggedList<QuestionItem> questions;

    public QuestionAdapter(Context context, TaggedList<QuestionItem> questions) {
        this.context = context;
        this.questions = questions;
    }

    @Override
    public int getCount() {
        return questions.size();
    }

    @Override
    public Object getItem(int position) {
        return questions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.details_question_row, parent, false);
        final QuestionItem item = questions.get(position);
        ((TextView) row.findViewById(R.id.txt_details_question_row_question)).setText(item.question);
        final ArrayList<String> choices = new ArrayList<>();
        choices.add(context.getString(R.string.SELECT_OPTION_TEXTFIELD_STRIG));
        choices.addAll(item.options);
        Spinner spinner = row.findViewById(R.id.sp_details_question_row_answer);
        // A recycled row still carries the listener of the question it showed before, so that
        // listener is cleared before the spinner is reset for this position.
        spinner.setOnItemSelectedListener(null);
        spinner.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, choices));
        // indexOf returns -1 when the stored answer is not among the choices, and max turns that
        // into the placeholder at 0; an answer equal to the second option selects index 2.
        spinner.setSelection(Math.max(0, choices.indexOf(item.answer)));
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> view, View selected, int index, long id) {
                // Index 0 is the placeholder, stored as an empty string; index 2 stores the text
                // of the question's second option.
                item.answer = index == 0 ? "" : choices.get(index);
                ExtraInformationFragment.result.set(position, item.answer);
            }

            @Override
            public void onNothingSelected(AdapterView<?> view) {
            }
        });
        return row;
    }
}
