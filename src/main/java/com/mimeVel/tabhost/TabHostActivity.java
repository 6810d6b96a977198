package com.mimeVel.tabhost;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.mimeVel.main.R;

/**
 * Tab screen built from layout tab_host: prepare() first, then the view from getTop() goes into
 * tab_top, then one tab per item, each with a tab_host_item indicator and its intent as content.
 */
public abstract class TabHostActivity extends TabActivity {

	protected TabHost mTabHost;
	private LayoutInflater mLayoutflater;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_host);
		mLayoutflater = getLayoutInflater();
		mTabHost = getTabHost();

		prepare();
		initTop();
		initTabSpec();
	}

	private void initTop() {
		LinearLayout layout = findViewById(R.id.tab_top);
		layout.addView(getTop());
	}

	private void initTabSpec() {
		int count = getTabItemCount();
		for (int i = 0; i < count; i++) {
			View tabItem = mLayoutflater.inflate(R.layout.tab_host_item, null);
			TextView tvTabItem = tabItem.findViewById(R.id.tab_item_tv);
			setTabItemTextView(tvTabItem, i);

			TabHost.TabSpec tabSpec = mTabHost.newTabSpec(getTabItemId(i));
			tabSpec.setIndicator(tabItem);
			tabSpec.setContent(getTabItemIntent(i));
			mTabHost.addTab(tabSpec);
		}
	}

	protected void setCurrentTab(int index) {
		mTabHost.setCurrentTab(index);
	}

	/** Runs after the content is set and before any tab is added. */
	protected abstract void prepare();

	protected abstract View getTop();

	protected abstract View getBody();

	protected abstract void setTabItemTextView(TextView textView, int position);

	protected abstract String getTabItemId(int position);

	protected abstract Intent getTabItemIntent(int position);

	protected abstract int getTabItemCount();
}
