/*
 * Shows a help screen: an expandable list built by ExpandAdapter from the question and answer
 * string arrays, topped by a header row that shows one fixed answer string. open only starts the
 * activity, and onCreate binds the views, fills the list and adds the header.
 */
package cn.ixbetec.fire.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.ixbetec.fire.R;
import cn.ixbetec.fire.adapters.ExpandAdapter;
import cn.ixbetec.fire.bases.BaseAppCompatActivity;

import java.util.Arrays;

public class HelpActivity extends BaseAppCompatActivity {

	@Bind(R.id.expand_ListView) ExpandableListView expandListView;

	public static void open(Context context) {
		Intent intent = new Intent(context, HelpActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);

		ButterKnife.bind(this);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// Both arrays are handed to the adapter as separate lists, each in its resource order.
		String[] help = getResources().getStringArray(R.array.help_question);
		String[] answers = getResources().getStringArray(R.array.answers);
		// This child layout is inflated without a parent and used as the list's header view, not
		// as an adapter row.
		View childView = View.inflate(this, R.layout.item_expand_child, null);
		ExpandAdapter expandAdapter = new ExpandAdapter(this,
				Arrays.asList(help), Arrays.asList(answers));
		expandListView.setAdapter(expandAdapter);
		TextView tv_answer = (TextView) childView.findViewById(R.id.tv_answer);
		tv_answer.setText(getString(R.string.help_answer0));
		expandListView.addHeaderView(childView);
	}
}
