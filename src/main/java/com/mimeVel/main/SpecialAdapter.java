package com.mimeVel.main;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

/**
 * A SimpleAdapter whose rows take a background by their place: the first row the top one, the last
 * the bottom one, the others the middle one, and a row that is alone the single one.
 */
public class SpecialAdapter extends SimpleAdapter {

	private int topBg;
	private int centerBg;
	private int bottomBg;
	private int singleBg;

	public SpecialAdapter(Context context, List<? extends Map<String, ?>> data, int resource,
			String[] from, int[] to, int topBg, int centerBg, int bottomBg, int singleBg)
	{
		super(context, data, resource, from, to);
		this.topBg = topBg;
		this.centerBg = centerBg;
		this.bottomBg = bottomBg;
		this.singleBg = singleBg;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		if (getCount() == 1)
			view.setBackgroundResource(singleBg);
		else if (position == 0)
			view.setBackgroundResource(topBg);
		else if (position == getCount() - 1)
			view.setBackgroundResource(bottomBg);
		else
			view.setBackgroundResource(centerBg);
		return view;
	}
}
