/*
 * Hosts the app's four main tabs and reopens the one last shown. prepare fills mItems in display
 * order, and the TabHostActivity callbacks read each tab's title, icon, background and intent from
 * it by position; each tab's id is its title. A tab change stores the matching enum value through
 * LayoutManage, and initTopName reads that value back to choose the starting tab. The titles in
 * prepare, the strings in the listener and the indexes in initTopName must therefore stay in step.
 * A back press finishes the screen only when it comes within two seconds of the previous one.
 */
package com.mimeVel.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TabHost;
import android.widget.TextView;

import com.mimeVel.tabhost.TabHostActivity;
import com.mimeVel.tabhost.TabItem;

import java.util.ArrayList;
import java.util.List;

public class TabActive extends TabHostActivity {
	private TextView  topName;
	private ImageButton topButton;
	private LayoutInflater mLayoutInflater;
	
	private TabItem RecommendItem;//推荐
	private TabItem AccountItem;//帐号
	private TabItem verificationcodeItem;//验证
	private TabItem SetItem;//设置
	/**
	 * Tab order is insertion order: index 0 recommend, 1 account, 2 verification, 3 settings. The
	 * setCurrentTab numbers in initTopName depend on this order.
	 */
	private List<TabItem> mItems = new ArrayList<TabItem>();
	@Override
	protected void prepare() {
		
		
		RecommendItem = new TabItem("推荐",R.drawable.recommand_tab_nor,
				R.drawable.tab_item_bg, new Intent(TabActive.this, RecommandTab.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		AccountItem = new TabItem("帐号",R.drawable.account_tab_nor,
				R.drawable.tab_item_bg, new Intent(TabActive.this, HomeGroupTab.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));

		verificationcodeItem = new TabItem("验证",R.drawable.verificationcode_tab_nor,
				R.drawable.tab_item_bg, new Intent(TabActive.this, verificationcode.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
	
		SetItem = new TabItem("设置",R.drawable.set_tab_nor,
				R.drawable.tab_item_bg, new Intent(TabActive.this, TabSet.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		
		mItems.add(RecommendItem);mItems.add(AccountItem); mItems.add(verificationcodeItem); mItems.add(SetItem);

		this.getTabWidget().setDividerDrawable(R.drawable.tab_divider);
		
		mLayoutInflater = this.getLayoutInflater();
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before the content view is set, so this call comes
		// ahead of super.onCreate.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);
		

		// Called after super.onCreate, because initTopName looks up the web view and switches
		// tabs, and both need the activity's content in place.
		this.initTopName();
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			
			@Override
			public void onTabChanged(String tabId) {
				
				// tabId is the tab title returned by getTabItemId, so these literals must match
				// the titles built in prepare; an unmatched id leaves the stored value unchanged.
				if(tabId.equals("设置"))
				{
					LayoutManage.setLastTabActivity(enumTabActivity.Tab_Set);
				}
				else if(tabId.equals("验证"))
				{
					LayoutManage.setLastTabActivity(enumTabActivity.Tab_verificationcode);
				}
				else if(tabId.equals("帐号"))
				{
					LayoutManage.setLastTabActivity(enumTabActivity.Tab_Account);
				}
				else if(tabId.equals("推荐"))
				{
					LayoutManage.setLastTabActivity(enumTabActivity.Tab_Recommand);
				}
				
			}
		});
		
	}

	@Override
	protected void setTabItemTextView(TextView tv, int position) {
		tv.setPadding(0,0,0,0);
		tv.setText(mItems.get(position).getTitle());
		tv.setBackgroundResource(mItems.get(position).getBg());
		// The icon goes in the top slot, above the title text; a zero in the other slots means no
		// drawable there.
		tv.setCompoundDrawablesWithIntrinsicBounds(0,mItems.get(position).getIcon(),0,0);
	}

	@Override
	protected String getTabItemId(int position) {
		return mItems.get(position).getTitle();
	}

	@Override
	protected Intent getTabItemIntent(int position) {
		return mItems.get(position).getIntent();
	}

	@Override
	protected int getTabItemCount() {
		return mItems.size();
	}

	@Override
	protected View getTop() {
		return mLayoutInflater.inflate(R.layout.top_title_1,null);
	}

	@Override
	protected View getBody() {
		return mLayoutInflater.inflate(R.layout.welcome,null);
	}

	@Override
	protected void onRestart() {

		super.onRestart();
	}
	
	/**
	 * Handles a double press to exit. A press more than 2000 ms after the last recorded one only
	 * records the time, and a press within 2000 ms finishes the activity. With exitTime 10000, a
	 * press at 11500 (difference 1500) finishes the screen, while one at 13000 (difference 3000)
	 * only resets exitTime.
	 */
	public void ExitApp() {
		if ((System.currentTimeMillis() - exitTime) > 2000)  
        {  
            exitTime = System.currentTimeMillis();   
        } 
        else 
        {  
            this.finish();
        }
	}
	   @Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
	    	// Only the back key is acted on. The key is never consumed here.
	    	if (keyCode == KeyEvent.KEYCODE_BACK) {      
	    		ExitApp();  
	        }
	    	
	    	return false;
	    	
	    }
	   /**
	    * Starts at 0, so the first back press always falls into the recording branch.
	    */
	   private	long			exitTime = 0;  
	public void initTopName() {
		
		WebView webView = findViewById(R.id.webView01);
		webView.setVerticalScrollbarOverlay(true); 
		WebSettings webSettings =  webView.getSettings();
		 webSettings.setUseWideViewPort(true); 
		 webSettings.setLoadWithOverviewMode(true); 
		 webSettings.setBuiltInZoomControls(true);
		 webSettings.setSupportZoom(true);
		// JavaScript is enabled for the page loaded from the title_web string resource.
		webView.getSettings().setJavaScriptEnabled(true); 
		String url=getString(R.string.title_web);
		webView.loadUrl(url);
		// Restores the last recorded tab by its index in mItems; any other value opens the first
		// tab.
		if(LayoutManage.getLastTabActivity() == enumTabActivity.Tab_Set ){
			setCurrentTab(3);
		}
		else if(LayoutManage.getLastTabActivity() == enumTabActivity.Tab_verificationcode )
		{
			setCurrentTab(2);
		}
		else if(LayoutManage.getLastTabActivity() == enumTabActivity.Tab_Account )
		{
			setCurrentTab(1);
		}
		else
		{
			setCurrentTab(0);
		}
		
	
	}
	
}
