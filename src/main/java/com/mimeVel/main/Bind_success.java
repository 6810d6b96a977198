/*
 * Shows the confirmation that the account in LayoutManage.OpItem is now bound, with the account
 * name drawn in a second colour, and one button that returns to the tab host. Screens are swapped
 * inside MainActivity.group's LocalActivityManager: start the target under an id, take its
 * window's decor view, destroy the screen being left, then set that view as the group's content.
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
import android.widget.TextView;

import com.mimeVel.logic.ChangeCharset;

public class Bind_success extends Activity {
 

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);							
		super.setContentView(R.layout.bindingsuccess);
        TextView myText =this.findViewById(R.id.textView2);
        ForegroundColorSpan Span1=new ForegroundColorSpan(Color.rgb(25,43,58));
        ForegroundColorSpan Span2=new ForegroundColorSpan(Color.rgb(33,103,189));
    	    
        String name1="你的亲朋帐号: ";
        String name2=ChangeCharset.changeStringLength(LayoutManage.OpItem.getAccountName());
        String name3="成功绑定";
        // Span offsets come from the three pieces' lengths. The prefix is 8 chars and the suffix
        // 4, so a 5-char name runs from 8 to 13 and the suffix from 13 to 17.
        SpannableStringBuilder builderName = new SpannableStringBuilder(name1+name2+name3);
        builderName.setSpan(Span1,0, name1.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builderName.setSpan(Span2,name1.length(),name1.length()+name2.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
        builderName.setSpan(Span1,name1.length()+name2.length(),name1.length()+name2.length()+name3.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        myText.setText(builderName);
        Button myButton1 =this.findViewById(R.id.bindingsuccessbutton1);
        myButton1.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				// Records Account as the last tab before TabActive is started.
				LayoutManage.setLastTabActivity(enumTabActivity.Tab_Account);
				Intent intent=new Intent(Bind_success.this,TabActive.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Window w=MainActivity.group.getLocalActivityManager().startActivity(enumActivity.Bind_accountpassword.toString(),intent);
				View view=w.getDecorView();		
				// Passing true finishes the cached Welcome screen, so it is rebuilt the next time
				// it is started.
				MainActivity.group.getLocalActivityManager().destroyActivity(enumActivity.Welcome.toString(), true); 
				MainActivity.group.setContentView(view);					     			
			}
		});
	}

}
