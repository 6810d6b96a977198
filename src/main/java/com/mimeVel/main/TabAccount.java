/*
 * Lists the bound accounts from AccountInfos inside MainActivity's group and routes taps. Tapping
 * a row looks up the account by the DBID stored in that row's map, records its name in
 * LayoutManage and replaces the group's content with TabActive's verification-code window. The
 * new-account text opens Bind_accountpassword unless AccountInfos is at its maximum. onResume and
 * onPause register this instance as LayoutManage.m_accountActivity, so outside code can call
 * UpdateAccountList to refill the rows in place.
 */
package com.mimeVel.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.mimeVel.logic.AccountInfos;
import com.mimeVel.logic.AccountItem;
import com.mimeVel.logic.ChangeCharset;
import com.mimeVel.logic.DomXmlParse;

import java.util.ArrayList;
import java.util.HashMap;

public class TabAccount extends Activity{
	
	private ListView lv; 
	protected TextView m_newAccTxt;
	private long exitTime = 0;
	SimpleAdapter mSimpleAdapter;
	/**
	 * Row data shared by the adapter, the click handler and UpdateAccountList; it is cleared and
	 * refilled, never replaced, so the adapter keeps the same list.
	 */
	ArrayList<HashMap<String, Object>> listItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// 引入窗口配置
		super.setContentView(R.layout.accountlist);
		InitTextViewEvent();

		//数据来源
		lv=findViewById(R.id.AccountlistView1);
		listItem = new ArrayList<HashMap<String, Object>>();

		 // Rows are numbered from 1, so three accounts get titles "1/3", "2/3" and "3/3". Only
		 // ItemText is bound to a view; DBID rides along for the click handler.
		 int i = 1;
		 int itemSize = AccountInfos.GetItemList().size();
		 for(AccountItem item : AccountInfos.GetItemList())
		 {

			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("ItemTitle", Integer.toString(i) + "/" + Integer.toString(itemSize));
			map.put("ItemText", ChangeCharset.changeStringLength(item.getAccountName()) );
			map.put("ItemImage", item.getIcon());
			//把DBID存进去,点击Item后条到获码页面
			map.put("DBID", Integer.toString(item.getDBID()));
			listItem.add(map);
			i++;
		 }
		
		//生成适配器的Item和动态数组对应的元素
		mSimpleAdapter = new SimpleAdapter(this,listItem,//数据源 
		             R.layout.accountlistitem,//ListItem的XML实现 

		             //动态数组与ImageItem对应的子项        
		             new String[] {"ItemText"},         
		             new int[] {R.id.accountItemimagetextView2}
		);

		//添加并且显示
		lv.setAdapter(mSimpleAdapter);
		
		//添加点击
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() { 

			@Override
			public void onItemClick(AdapterView<?> parent, View view, 
					int position,long id) 
            {
				if(view == null)
					return;

				// Ignores positions past the current rows, then parses the DBID back from the
				// string stored when the row was built.
				if(listItem.size() > position)
				{
					int dbid = Integer.parseInt(listItem.get(position).get("DBID").toString());
					
					AccountItem item = AccountInfos.GetItem(dbid);
					if( item != null )
					{
						LayoutManage.OpAccount = item.getAccountName();
						LayoutManage.OpVerCodeAccount = item.getAccountName();
						LayoutManage.setContextActivity(TabAccount.this, enumActivity.Tab_verificationcode, TabActive.class, null);
						LayoutManage.setLastTabActivity(enumTabActivity.Tab_verificationcode);
						Intent intent = new Intent(TabAccount.this, TabActive.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						Window w = MainActivity.group.getLocalActivityManager().startActivity(enumActivity.Tab_verificationcode.toString(), intent);
						View contentView = w.getDecorView(); 
						
						// The Tab_Activity child is destroyed only after the new window's decor
						// view is in hand; that view then becomes the group's content.
						MainActivity.group.getLocalActivityManager().destroyActivity(enumActivity.Tab_Activity.toString(), true);
						MainActivity.group.setContentView(contentView);
					}
				}
            }
		}); 
		
	}
	
	//新增账号的点击事件
	protected void InitTextViewEvent(){
		m_newAccTxt = findViewById(R.id.textViewNA);
		m_newAccTxt.setOnClickListener(new View.OnClickListener() {  
			@Override
			public void onClick(View arg0) {						
				// At the limit, the dialog is shown and the method returns, so no bind screen
				// opens.
				if( AccountInfos.IsMaxAccountItem() )
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(TabAccount.this);
					builder.setIcon(android.R.drawable.ic_dialog_info);
					builder.setMessage("最多只能绑定5个账号");
					builder.setPositiveButton("确认", null);
					builder.create().show();
					return;
				}

				//进入绑定账号窗口
				LayoutManage.setLastTabActivity(enumTabActivity.Tab_Account);
				Intent intent = new Intent(TabAccount.this, Bind_accountpassword.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Window w = MainActivity.group.getLocalActivityManager().startActivity(enumActivity.Bind_accountpassword.toString(), intent);
				View view = w.getDecorView(); 
				
				MainActivity.group.getLocalActivityManager().destroyActivity(enumActivity.Tab_Activity.toString(), true);
				MainActivity.group.setContentView(view);
			}  
		});
	}

	/**
	 * Needs two back presses within 2000 ms to finish. A press at 10000 ms arms the timer and one
	 * at 11500 ms finishes, but one at 12500 ms only re-arms it.
	 */
	public void ExitApp() {
		if (System.currentTimeMillis() - exitTime > 2000) {
			exitTime = System.currentTimeMillis();
		} else {
			finish();
		}
	}

	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 按下键盘上返回按钮
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ExitApp();
		}
		return false;
	}

	@Override
	public  void onBackPressed() {
		//回退, 并且保存配置信息.
		DomXmlParse.saveXml();
		super.onBackPressed();
		MainActivity.group.getLocalActivityManager().getCurrentActivity().onBackPressed();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		LayoutManage.m_accountActivity = null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		LayoutManage.m_accountActivity = this;
	}

	//删除以及添加Item后,更新数据源,来重填ListView
	public void UpdateAccountList(String RemoveName){
		lv = findViewById(R.id.AccountlistView1); 	
		if( lv == null)
			return;
		listItem.clear();

		 int i = 1;
		 int itemSize = AccountInfos.GetItemList().size();
		 for(AccountItem item : AccountInfos.GetItemList())
		 {

			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("ItemTitle", Integer.toString(i) + "/" + Integer.toString(itemSize));
			map.put("ItemText", ChangeCharset.changeStringLength(item.getAccountName()) );
			map.put("ItemImage", item.getIcon());
			//把DBID存进去,点击Item后条到获码页面
			map.put("DBID", Integer.toString(item.getDBID()));
			listItem.add(map);
			i++;
		 }
		SimpleAdapter adapter = (SimpleAdapter) lv.getAdapter();
		//刷新
		adapter.notifyDataSetChanged();
	}

}
