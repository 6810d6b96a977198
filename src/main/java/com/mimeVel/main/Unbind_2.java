/*
 * Shows the account named by LayoutManage.OpAccount with its masked phone and lets the user
 * confirm or go back. Confirming works only when LayoutManage.checkNetwork passes and the account
 * exists. It builds a value with LogicMsg.GetTaken from the account key, DBID and
 * LayoutManage.timeDiff, sends it with the account data through LogicMsg.BingdingRequest, and
 * moves to the Unbind_usersafeguard screen. The top image button, button1 and the back key all
 * return to Unbind_1 by starting it in MainActivity.group and destroying this screen.
 */
package com.mimeVel.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.mimeVel.logic.AccountInfos;
import com.mimeVel.logic.AccountItem;
import com.mimeVel.logic.ChangeCharset;
import com.mimeVel.logic.LogicMsg;

/**
 * Confirmation screen for the account whose name is in LayoutManage.OpAccount.
 */
public class Unbind_2 extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.unbind_2);
		
		ImageButton	myButton = findViewById(R.id.unbind_2_button3);
	
		myButton.setOnClickListener(new View.OnClickListener(){
			@Override
            public void onClick(View v) {
				BackPressedActivity();
			}
		});
		
		
		Button	myButton2 = findViewById(R.id.button2);
	
		myButton2.setOnClickListener(new View.OnClickListener(){
			@Override
            public void onClick(View v) {
				// If the check fails, nothing is sent and the screen stays as it is.
				if(LayoutManage.checkNetwork(Unbind_2.this))
				{
					AccountItem item = AccountInfos.GetItem(LayoutManage.OpAccount);
					
					if(item!=null)
					{
						// Both GetTaken's result and timeDiff are narrowed to int; the result
						// becomes the last argument of the request.
						int netlen = (int) LogicMsg.GetTaken(item.getKey(),item.getDBID(),(int)LayoutManage.timeDiff);
						// Sent before the screen switch below, using the same account's name,
						// phone and DBID, with an empty string as the third argument.
						LogicMsg.BingdingRequest((byte)0x00,item.getAccountName(),"",item.getBindPhone(),item.getDBID(),netlen);
					 
						LayoutManage.setContextActivity(Unbind_2.this, enumActivity.Unbind_usersafeguard,Unbind_usersafeguard.class,null);
			    	}
				}
		    	
			}
		});
 
		Button	myButton3 = findViewById(R.id.button1);
	
		myButton3.setOnClickListener(new View.OnClickListener(){
			@Override
            public void onClick(View v) {
				// Does the same swap as BackPressedActivity: start Unbind_1, take its view,
				// destroy this screen, then show the view.
				Intent intent = new Intent(Unbind_2.this,Unbind_1.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Window w = MainActivity.group.getLocalActivityManager().startActivity(enumActivity.Unbind_1.toString(), intent);
			
				View view = w.getDecorView();
	        	MainActivity.group.getLocalActivityManager().destroyActivity(enumActivity.Unbind_2.toString(), true);
	        	MainActivity.group.setContentView(view);
				
			}
		});
		
		// OpAccount must name an existing account. The result is used below without a null check,
		// so onCreate throws NullPointerException otherwise.
		AccountItem item =AccountInfos.GetItem(LayoutManage.OpAccount);
		
		ForegroundColorSpan Span1 = new ForegroundColorSpan(Color.rgb(25,43,58));
		ForegroundColorSpan Span2 = new ForegroundColorSpan(Color.rgb(33,103,189));
		
		TextView    sbaccount = findViewById(R.id.unbind_2_textView3);
		String name1="你的星河帐号: ";
		String name2=ChangeCharset.changeStringLength(item.getAccountName());
		SpannableStringBuilder builderName = new SpannableStringBuilder(name1+name2);
		 // The 8-character label is dark and the name after it blue; a five-character name gives
		 // the ranges 0–8 and 8–13.
		 builderName.setSpan(Span1, 0, name1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		 builderName.setSpan(Span2, name1.length(), name1.length()+name2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		 sbaccount.setText(builderName);
		
		 TextView    sbphone = findViewById(R.id.unbind_2_textView2);
		 String str1="已绑定到手机: ";
		 String phone=item.getBindPhone();
		 // Needs at least 11 characters, as in Unbind_1; the same 3 + 4 + 4 masking follows the
		 // 8-character label.
		 String str2=phone.substring(0,3);
		 String str3=phone.substring(7,11);
		 SpannableStringBuilder builderphone = new SpannableStringBuilder(str1+str2+"****"+str3);
		 builderphone.setSpan(Span1, 0, str1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		 // The blue span runs to the end of the text, the 11 masked characters.
		 builderphone.setSpan(Span2, str1.length(), builderphone.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		 sbphone.setText(builderphone);
		 
	}
	
	@Override
	public void onBackPressed() {
		BackPressedActivity();
	}
	/**
	 * Back always leads to the account list, not to the tab screen.
	 */
	private void BackPressedActivity()
	{
		Intent intent = new Intent(this,Unbind_1.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		Window w = MainActivity.group.getLocalActivityManager().startActivity(enumActivity.Unbind_1.toString(), intent);
    	View view = w.getDecorView();  
    	MainActivity.group.getLocalActivityManager().destroyActivity(enumActivity.Unbind_2.toString(), true);    	
    	MainActivity.group.setContentView(view);
	}
}
