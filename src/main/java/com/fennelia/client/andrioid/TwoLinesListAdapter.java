package com.fennelia.client.andrioid;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Rows of two lines: the primary line (a phone number, an e-mail address) over its secondary line
 * (its label), row i showing element i of both arrays.
 */
public class TwoLinesListAdapter extends BaseAdapter {
	/**
	 * Neither array is copied, so later changes to the caller's arrays show in the rows.
	 */
	private final Context context;
	private final Object[] primaryLines;
	private final Object[] secondaryLines;

	public TwoLinesListAdapter(Context context, Object[] primaryLines, Object[] secondaryLines) {
		this.context = context;
		this.primaryLines = primaryLines;
		this.secondaryLines = secondaryLines;
	}

	@Override
	public int getCount() {
		// The row count comes from primaryLines alone, so secondaryLines needs at least as many
		// elements or getView throws ArrayIndexOutOfBoundsException.
		return primaryLines.length;
	}

	@Override
	public Object getItem(int position) {
		return primaryLines[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row already holds simple_list_item_2's text1 and text2, so only the texts are
		// reset.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2,
					parent, false);
		}
		((TextView) convertView.findViewById(android.R.id.text1)).setText(String.valueOf(primaryLines[position]));
		((TextView) convertView.findViewById(android.R.id.text2)).setText(String.valueOf(secondaryLines[position]));
		return convertView;
	}
}
