/*
 * Supplies a list view with one row per entry of the help_questions string array resource, putting
 * each question in the row's help_question TextView. Each call reads the array from the context's
 * resources again, so the row count, the items and the row text all come from the same resource.
 * Row ids equal row positions.
 */
package com.garvatec.core.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garvatec.core.R;

public class EMHelpAdapter extends BaseAdapter {
    private Context context;

    public EMHelpAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return this.context.getResources().getStringArray(R.array.help_questions).length;
    }

    @Override
    public Object getItem(int position) {
        String[] questions = this.context.getResources().getStringArray(R.array.help_questions);
        return questions[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View theView = null;
        if (convertView != null) {
            theView = convertView;
        } else {
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // If the inflater service is unavailable, the row comes back as null rather than an
            // empty view.
            if (inflater == null) {
                return null;
            }
            theView = inflater.inflate(R.layout.help_row_layout, parent, false);
        }
        // A recycled row still shows its old question, so the text is set every time for the
        // current position.
        String[] questions = this.context.getResources().getStringArray(R.array.help_questions);
        TextView questionView = (TextView) theView.findViewById(R.id.help_question);
        questionView.setText(questions[position]);

        return theView;
    }
}
