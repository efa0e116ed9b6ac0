/*
 * Fills one row per comment and reuses recycled rows. The top line joins the writer's name and the
 * date with two spaces, and the comment text passes through AppUtils.formatTitle before display.
 */
package app.common.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.velderen.NuCash.NL.R;
import com.velderen.general.AppUtils;

import app.common.data.model.Comment;

import java.util.List;

/**
 * Rows of a news article's comment list: writer and date, and the comment.
 */
public class CommentsAdapter extends ArrayAdapter<Comment> {

    public CommentsAdapter(Context context, List<Comment> comments) {
        super(context, R.layout.info_comment_row, comments);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is; both text views are overwritten below, so no earlier
        // comment's text remains.
        View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(R.layout.info_comment_row, parent, false);
        Comment comment = getItem(position);
        ((TextView) row.findViewById(R.id.user_name)).setText(comment.userName + "  " + comment.date);
        ((TextView) row.findViewById(R.id.comment)).setText(AppUtils.formatTitle(comment.text));
        return row;
    }
}
