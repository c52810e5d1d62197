/*
 * Feeds an expandable list with question groups, each holding exactly one child that shows the
 * answer at the same index. Group rows use the platform's simple item layout and child rows use a
 * custom layout; both reuse convertView when one is supplied.
 */
package cn.ixbetec.fire.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import cn.ixbetec.fire.R;

import java.util.List;

/**
 * 帮助页：每组一个问题，组下一条答案，按下标配对
 */
public class ExpandAdapter extends BaseExpandableListAdapter {

    private LayoutInflater inflater;
    private List<String> questions;
    private List<String> answers;

    /**
     * The lists are stored by reference; answers must be at least as long as questions, or
     * expanding a later group throws.
     */
    public ExpandAdapter(Context context, List<String> questions, List<String> answers) {
        this.inflater = LayoutInflater.from(context);
        this.questions = questions;
        this.answers = answers;
    }

    @Override
    public int getGroupCount() {
        return questions.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // There is always exactly one child, so childPosition is 0 and getChild ignores it.
        return 1;
    }

    @Override
    public String getGroup(int groupPosition) {
        return questions.get(groupPosition);
    }

    @Override
    public String getChild(int groupPosition, int childPosition) {
        return answers.get(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are list positions; with hasStableIds returning true, they stay valid only while the
        // order of the lists is unchanged.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The child id is its position within the group, which is always 0 here.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(getGroup(groupPosition));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_expand_child, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_answer)).setText(getChild(groupPosition, childPosition));
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Answers are for display only, so tapping them does nothing.
        return false;
    }
}
