/*
 * Lists grades with their counts, one row per ArchivesGood, and can show a history button on each
 * row that reports that row's item to a registered OnSectionItemClick.
 */
package net.cylalix.app.country.ui.archives.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.List;

import net.cylalix.app.country.R;
import net.cylalix.app.country.entity.ArchivesGood;
import net.cylalix.app.country.utils.ViewHolder;

public class SectionAdapter extends ArrayAdapter<ArchivesGood> {

    /**
     * Fixed at construction; decides whether every row's history button is visible.
     */
    private boolean mShowHistory;

    private LayoutInflater mInflater;

    private OnSectionItemClick mOnSectionItemClick;


    public void setOnSectionItemClick(OnSectionItemClick listener) {
        this.mOnSectionItemClick = listener;
    }


    /**
     * Callback for the history button; receives the item of the row that was tapped.
     */
    public interface OnSectionItemClick {
        public void onSection(ArchivesGood archivesgood);
    }

    public SectionAdapter(Context context, List<ArchivesGood> archivesGoods, boolean showHistory) {
        // Resource 0 is passed because getView inflates the row layout itself.
        super(context, 0, archivesGoods);
        this.mInflater = LayoutInflater.from(context);
        this.mShowHistory = showHistory;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ArchivesGood archivesGood=getItem(position);
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.archives_item_section, null);
        }
        TextView tv_section = ViewHolder.get(convertView, R.id.tv_section);
        TextView tv_good = ViewHolder.get(convertView, R.id.tv_good);
        ImageButton btn_history = ViewHolder.get(convertView, R.id.btn_history);
        // Visibility is set on every call, not only on inflation, because recycled rows arrive
        // carrying whatever state they had.
        if (mShowHistory) {
            btn_history.setVisibility(View.VISIBLE);
        } else {
            btn_history.setVisibility(View.GONE);
        }

        tv_section.setText(archivesGood.getGrade());

        // Appending an empty string turns the count into text, e.g. 12 becomes "12".
        tv_good.setText(archivesGood.getCount() + "");

        // The listener is replaced on each bind so the captured item matches the current position;
        // with no callback registered a tap does nothing.
        btn_history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mOnSectionItemClick != null) {
                    mOnSectionItemClick.onSection(archivesGood);
                }
            }
        });
        return convertView;
    }

}
