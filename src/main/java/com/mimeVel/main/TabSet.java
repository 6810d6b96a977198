/*
 * Shows the settings list and, on a tap, replaces the screen inside MainActivity.group with the
 * chosen page. onCreate builds three rows, each a map of text and arrow icon that SpecialAdapter
 * binds to the row layout, and the click handler picks the page by row position. Adding an account
 * first asks AccountInfos whether the limit is reached and shows a dialog instead when it is.
 * Going back saves through DomXmlParse, then passes the back press on to the group's current
 * activity.
 */
package com.mimeVel.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mimeVel.logic.AccountInfos;
import com.mimeVel.logic.DomXmlParse;

import java.util.ArrayList;
import java.util.HashMap;

public class TabSet extends Activity {
private ListView lv;

@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	super.setContentView(R.layout.setlist);
	
	lv=findViewById(R.id.setlistView1);
	 
	 ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();  
	 // Rows 0, 1 and 2 are add account, unbind and time calibration; the click handler below
	 // relies on these positions.
	 int sum=3;
	 for(int i=0;i<sum;i++)
	 {
		 HashMap<String, Object> map = new HashMap<String, Object>();
		 if(i==0)
		 {
			 map.put("ItemText", "增加帐号");
		 }
		 else if(1==i)
		 {
			 map.put("ItemText", "解除绑定");
		 }
		 else
		 {
			 map.put("ItemText", " 校准时间");
		 }
		 // The map keys must match the from array given to SpecialAdapter, which puts ItemText and
		 // ItemImage into the two row views in that order.
		 map.put("ItemImage", R.drawable.list_item_rightarrow);
		 listItem.add(map);
	 }
	 SpecialAdapter mSimpleAdapter = new SpecialAdapter(this, listItem,R.layout.setlistitem,
			 new String[] {"ItemText","ItemImage"},new int[] {R.id.setlistItemtextView1,R.id.setlistItemimageView1,},
			 R.drawable.set_list_top_bg, 
			 R.drawable.set_list_center_bg,
			 R.drawable.set_list_bottom_bg,
			 R.drawable.set_list_top_bg);
	 
	
	 lv.setAdapter(mSimpleAdapter);
	 lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){

		
		// position is the row. Each branch swaps Welcome in the group for the new screen:
		// start it, take its decor view, destroy Welcome, then show that view.
		public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
			
				if(position==1)//解除绑定
				{
					Intent intent = new Intent(MainActivity.group.getLocalActivityManager().getCurrentActivity(),Unbind_1.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					Window w = MainActivity.group.getLocalActivityManager().startActivity(enumActivity.Unbind_1.toString(), intent);
					View view = w.getDecorView();  
					// The new screen is started before Welcome is destroyed, so its decor view
					// exists when it is set as the group's content.
					MainActivity.group.getLocalActivityManager().destroyActivity(enumActivity.Welcome.toString(), true);
					MainActivity.group.setContentView(view);
				}else if(position==2)//校准时间
				{
					Intent intent = new Intent(TabSet.this,Calibration_time.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					Window w = MainActivity.group.getLocalActivityManager().startActivity(enumActivity.Calibration_time.toString(), intent);
					View view = w.getDecorView();  
					MainActivity.group.getLocalActivityManager().destroyActivity(enumActivity.Welcome.toString(), true);
					MainActivity.group.setContentView(view);
				}
				else//添加帐号
				{
					// At the limit, an info dialog with a single confirm button is shown and the
					// screen does not change.
					if(AccountInfos.IsMaxAccountItem())
					{
						AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.group.getLocalActivityManager().getCurrentActivity());
						builder.setIcon(android.R.drawable.ic_dialog_info);
					 
						builder.setMessage("最多只能绑定5个账号");
						  
						// A null listener means the button only dismisses the dialog.
						builder.setPositiveButton("确认", null);
					
						builder.create().show();
					}
					else
					{
						Intent intent = new Intent(TabSet.this,Bind_accountpassword.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						Window w = MainActivity.group.getLocalActivityManager().startActivity(enumActivity.Bind_accountpassword.toString(), intent);
						View view = w.getDecorView();  
						MainActivity.group.getLocalActivityManager().destroyActivity(enumActivity.Welcome.toString(), true);
						MainActivity.group.setContentView(view);
					}
					
				}
			}
		 	
	 });
	 lv.setBackgroundColor(Color.TRANSPARENT);
	}
@Override
public void onBackPressed() {
	// The save runs first, so it happens even though the default handling below finishes this
	// activity.
	DomXmlParse.saveXml();
	super.onBackPressed();
	// The back press is then passed to whichever activity the group currently shows.
	MainActivity.group.getLocalActivityManager().getCurrentActivity().onBackPressed();
}
}
