/*
 * Shows the unbind success message and leads back to the tab screen. The label reads a fixed
 * prefix, the account from LayoutManage.OpAccount passed through ChangeCharset.changeStringLength,
 * and a fixed suffix. The account part is coloured blue and the rest dark.
 */
package com.mimeVel.main;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mimeVel.logic.ChangeCharset;

public class Unbind_4 extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 super.setContentView(R.layout.unbind_4);
		
			Button myButton = findViewById(R.id.unbind_4_button1);
			myButton.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					
			         // The tab activity is set as the target first, then Message_Change_Activity
			         // is posted to LayoutManage.sHandler so the switch happens on that handler's
			         // thread.
			         LayoutManage.setContextActivity(Unbind_4.this,enumActivity.Tab_Activity,TabActive.class,null);					
										 
					 Message lmsg = new Message();
			         lmsg.what = LayoutManage.Message_Change_Activity;
			         LayoutManage.sHandler.sendMessage(lmsg);					

				}
		   });
	
		TextView textview = findViewById(R.id.textView3);
		String name1 = "亲朋帐号: ";
		String name2 = ChangeCharset.changeStringLength(LayoutManage.OpAccount);
		String name3 = "已成功解除绑定";
		SpannableStringBuilder builderName = new SpannableStringBuilder(name1+name2+name3);
		ForegroundColorSpan Span1 = new ForegroundColorSpan( Color.rgb(25,  43,  58) );
		ForegroundColorSpan Span2 = new ForegroundColorSpan( Color.rgb(33,  103, 189) );
		// Example: the prefix has 6 characters, so span 1 covers 0–6 and the account span starts
		// at 6.
		builderName.setSpan(Span1, 0, name1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		builderName.setSpan(Span2, name1.length(), name1.length()+name2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// A new span with Span1's colour is needed here, because calling setSpan again with Span1
		// would move its range instead of adding a second one.
		builderName.setSpan(new ForegroundColorSpan(Span1.getForegroundColor()), name1.length()+name2.length(), name1.length()+name2.length()+name3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);					
		textview.setText(builderName);
	}
	
	
}
