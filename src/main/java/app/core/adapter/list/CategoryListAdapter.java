/*
 * Fills FAQ rows that each have one text view, choosing the text by the type fixed at
 * construction; any type other than "cat", including null, shows questions.
 */
package app.core.adapter.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.velderen.NuCash.NL.R;

import app.model.Faq;

import java.util.List;

/**
 * Rows of the FAQ lists: the category's name for type "cat", else the question.
 */
public class CategoryListAdapter extends ArrayAdapter<Faq> {

    private final String type;

    public CategoryListAdapter(Context context, List<Faq> faqs, String type) {
        super(context, R.layout.info_faq_row, faqs);
        this.type = type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused; their text is always reset below.
        View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(R.layout.info_faq_row, parent, false);
        Faq faq = getItem(position);
        ((TextView) row.findViewById(R.id.info_faq_row_text)).setText("cat".equals(type) ? faq.name : faq.question);
        return row;
    }
}
