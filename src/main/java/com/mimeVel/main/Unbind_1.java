/*
 * Lists the bound accounts and returns to the tab screen on back. onCreate turns each AccountItem
 * from AccountInfos into a row map holding the shortened name, the DBID as text and a coloured
 * line with the masked phone and the days since binding. A tap reads the DBID back from the row
 * and looks the account up again. If the account is still there, an info dialog points the user to
 * the website for unbinding. Both the top button and the back key go through BackPressedActivity.
 */
package com.mimeVel.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.mimeVel.logic.AccountInfos;
import com.mimeVel.logic.AccountItem;
import com.mimeVel.logic.ChangeCharset;

import java.util.ArrayList;
import java.util.HashMap;

public class Unbind_1 extends Activity {
	private ListView lv;
	/**
	 * Kept as a field so the click handler can read each row's DBID by position.
	 */
	private ArrayList<HashMap<String, Object>> listItem;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.unbind_1);
		
		ImageButton	myButton = findViewById(R.id.unbind_1_button1);
	
		myButton.setOnClickListener(new View.OnClickListener(){
			@Override
            public void onClick(View v) {
				BackPressedActivity();
			}
		});
		
		lv=findViewById(R.id.unbind_1_listView1);
		
		listItem = new ArrayList<HashMap<String, Object>>();  
		String str1="绑定到";
		String str2="已有";
		String str3="天";
		ForegroundColorSpan Span1 = new ForegroundColorSpan(Color.rgb(25,43,58));
		ForegroundColorSpan Span2 = new ForegroundColorSpan(Color.rgb(33,103,189));
		 for (AccountItem item : AccountInfos.GetItemList()) 
		 {
			 HashMap<String, Object> map = new HashMap<String, Object>();
			 map.put("ItemImage1", R.drawable.head);
			 map.put("ItemName", ChangeCharset.changeStringLength(item.getAccountName()));
			 // Stored as a string and parsed again on a click to find the account by DBID.
			 map.put("DBID", Integer.toString(item.getDBID()));
			 /*首先构造一个SpannableString 对象，然后调用setSpan 方法为字符串的各个部分设置我们需要的Span*/
			 
			
			 StringBuilder    sbphone=new StringBuilder(); 
			 String phone=item.getBindPhone();
			
			 sbphone.append(str1);
			 // Masking needs a phone of at least 11 characters: it keeps characters 0–2 and 7–10
			 // and puts four asterisks between them, and a shorter phone throws
			 // StringIndexOutOfBoundsException. For an 11-digit number, characters 3–6 are hidden.
			 sbphone.append(phone.substring(0,3));
			 sbphone.append("****");
			 sbphone.append(phone.substring(7,11));
			 sbphone.append(str2);
			
			 Long time =System.currentTimeMillis();
			 
			 // getBindTime holds epoch milliseconds as text, and a non-number throws
			 // NumberFormatException. The result is whole days elapsed plus one, so the binding
			 // day counts as day 1: bound 36 hours ago gives 129600000 / 86400000 = 1, plus 1 = 2.
			 String strdays= Long.toString((time-Long.parseLong(item.getBindTime()))/(3600*24*1000)+1);
			 
			
			 sbphone.append(strdays);
			 sbphone.append(str3);
			 SpannableStringBuilder builderphone = new SpannableStringBuilder(sbphone.toString());
			 // The masked part is 3 + 4 + 4 = 11 characters, whatever the phone's length. A span
			 // object holds one range, so each later range gets a copy of its colour.
			 builderphone.setSpan(Span1, 0, str1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			 // With strdays "2", the ranges are 0–3 dark, 3–14 blue, 14–16 dark, 16–17 blue and
			 // 17–18 dark.
			 builderphone.setSpan(Span2, str1.length(), str1.length()+11, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			 builderphone.setSpan(new ForegroundColorSpan(Span1.getForegroundColor()), str1.length()+11, str1.length()+11+str2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			 builderphone.setSpan(new ForegroundColorSpan(Span2.getForegroundColor()), str1.length()+11+str2.length(), str1.length()+11+str2.length()+strdays.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			 builderphone.setSpan(new ForegroundColorSpan(Span1.getForegroundColor()), str1.length()+11+str2.length()+strdays.length(), str1.length()+11+str2.length()+strdays.length()+str3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			 map.put("ItemText", builderphone);
			 map.put("ItemImage2", R.drawable.list_item_rightarrow);
			 listItem.add(map);
			
		}
		
		 SpecialAdapter mSimpleAdapter = new SpecialAdapter(this, listItem,R.layout.unbind_1_listitem,
				 new String[] {"ItemImage1","ItemName","ItemText"},new int[] {R.id.unbind_1_listitem_imageView2,R.id.unbind_1_listitem_textView2,R.id.textView1},
		 R.drawable.unbind_list_top_bg, 
		 R.drawable.unbind_list_center_bg,
		 R.drawable.unbind_list_bottom_bg,
		 R.drawable.unbind_list_top_1_bg);
		 
		
		 lv.setAdapter(mSimpleAdapter);
		
		 lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			
				public void onItemClick(AdapterView<?> parent, View view, int position, long id){
					// Guards against a position beyond the rows built in onCreate.
					if(listItem.size()>position)
					{
						int dbid=Integer.parseInt(listItem.get(position).get("DBID").toString());
						AccountItem item=AccountInfos.GetItem(dbid);
						// No dialog appears if the account is no longer found.
						if(item!=null)
						{
							AlertDialog.Builder builder = new AlertDialog.Builder(Unbind_1.this);
							builder.setIcon(android.R.drawable.ic_dialog_info);
							
							builder.setTitle("星河手机令牌");
						
							builder.setMessage("请登录星河官网（www.portal.example）自助服务页面解绑。");
						
							builder.setPositiveButton("确认", null);
						
							builder.create().show();

						}
					}
				}
			}
		 );
	}
	@Override
	public void onBackPressed() {
		BackPressedActivity();
	}
	/**
	 * Starts TabActive under the Welcome id and takes its decor view, then destroys this screen
	 * and shows that view. Starting comes first so that there is a view to show.
	 */
	private void BackPressedActivity()
	{
		Intent intent = new Intent(this,TabActive.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		Window w = MainActivity.group.getLocalActivityManager().startActivity(enumActivity.Welcome.toString(), intent);
		View view = w.getDecorView();  
		MainActivity.group.getLocalActivityManager().destroyActivity(enumActivity.Unbind_1.toString(), true);
		MainActivity.group.setContentView(view);
	}
}
