/*
 * Each NewsItem becomes an info_news_row with its title and date; ArrayAdapter supplies the count
 * and item lookup from the given list.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.velderen.NuCash.NL.R;

import app.model.NewsItem;

import java.util.List;

/**
 * Rows of the news list: title and date of each article.
 */
public class NewsAdapter extends ArrayAdapter<NewsItem> {

    public NewsAdapter(Context context, List<NewsItem> items) {
        super(context, R.layout.info_news_row, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused, and its title and date are overwritten below.
        View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(R.layout.info_news_row, parent, false);
        NewsItem item = getItem(position);
        ((TextView) row.findViewById(R.id.info_news_row_title)).setText(item.title);
        ((TextView) row.findViewById(R.id.info_news_row_date)).setText(item.date);
        return row;
    }
}
