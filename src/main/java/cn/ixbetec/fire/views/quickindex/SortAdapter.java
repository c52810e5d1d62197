/*
 * Adapter for a ListView of AddressItems in the given order that shows a letter header above the
 * first item of each letter; its SectionIndexer methods use the first character of sortLetters as
 * the section number, which is how getView finds the first item of a group.
 */
package cn.ixbetec.fire.views.quickindex;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cn.ixbetec.fire.R;

import java.util.List;

/**
 *
 * 城市列表，首字母变化处显示字母标题
 *
 */
public class SortAdapter extends BaseAdapter implements SectionIndexer {

    private Context mContext;
    private List<AddressItem> list;

    public SortAdapter(Context context, List<AddressItem> list) {
        this.mContext = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public AddressItem getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Rows are reused through the ViewHolder tag, so each branch below must set the header
        // visibility again.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_city, parent, false);
            holder = new ViewHolder();
            holder.tvLetter = (TextView) convertView.findViewById(R.id.tv_letter);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Example with 安庆(A), 蚌埠(B), 北京(B): position 2 maps to section 'B', whose first position
        // is 1, so its header is hidden.
        AddressItem item = list.get(position);
        // 该字母的第一项显示字母标题
        if (position == getPositionForSection(getSectionForPosition(position))) {
            holder.tvLetter.setVisibility(View.VISIBLE);
            holder.tvLetter.setText(item.getSortLetters());
        } else {
            holder.tvLetter.setVisibility(View.GONE);
        }
        holder.tvName.setText(item.getName());
        return convertView;
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    /**
     * 首字母为section的第一项位置，没有返回-1
     */
    @Override
    public int getPositionForSection(int section) {
        for (int i = 0; i < list.size(); i++) {
            String letters = list.get(i).getSortLetters();
            // Linear scan from the top on every call; the first character is uppercased before
            // comparing, and an empty sortLetters would throw here.
            if (letters.toUpperCase().charAt(0) == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Returns the char code, e.g. 'B' gives 66, and does not uppercase it.
        return list.get(position).getSortLetters().charAt(0);
    }

    static class ViewHolder {
        TextView tvLetter;
        TextView tvName;
    }
}
