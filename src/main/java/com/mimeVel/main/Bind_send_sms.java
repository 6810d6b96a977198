/*
 * Shows the account and its already bound phone number with the middle four digits masked, and
 * lets the user request a new verification code for that number. The send button sends a binding
 * request with the stored number, opens Bind_receivesms and sets LayoutManage.m_phoneActivity so
 * that its back action returns here. The two back buttons and the back key return to
 * Bind_usersafeguard.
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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.mimeVel.logic.ChangeCharset;
import com.mimeVel.logic.LogicMsg;

public class Bind_send_sms extends Activity {
	
	private EditText PhoneNumberEditText;
	private TextView PhoneNumberTextView;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.sendsms);				
		init();
	}
	
	void init() {
		Button myButton1 = findViewById(R.id.button1);
		myButton1.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				BackPressedActivity();
			}
		});
		
		Button myButton2 = findViewById(R.id.button2);
		myButton2.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				// Uses the number already stored in OpItem, not one typed here, together with the
				// encrypted OpPassword set by Bind_accountpassword.
				LogicMsg.BingdingRequest((byte) 1, LayoutManage.OpItem.getAccountName(), LayoutManage.OpPassword
						,LayoutManage.OpItem.getBindPhone(),LayoutManage.OpItem.getDBID(), 0);
				LayoutManage.setContextActivity(Bind_send_sms.this, enumActivity.Bind_receivesms,Bind_receivesms.class,null);
				LayoutManage.m_phoneActivity = enumActivity.Bind_sendsms;
				return;
			}
		});
		ImageButton myButton3 = findViewById(R.id.unbind_2_button3);
		myButton3.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				BackPressedActivity();
			}
		});
		

		ForegroundColorSpan Span1 = new ForegroundColorSpan(Color.rgb(25, 43, 58)); 
		ForegroundColorSpan Span2 = new ForegroundColorSpan(Color.rgb(33, 103,189));
		
		TextView account = findViewById(R.id.unbind_2_textView3);
		String name1 = "你的亲朋帐号: ";
		String name2 = ChangeCharset.changeStringLength(LayoutManage.OpItem.getAccountName());
		SpannableStringBuilder builderName = new SpannableStringBuilder(name1+name2);
		// Uses the same two-colour layout as Bind_phonenumbers: Span1 over the 8-character label
		// and Span2 over the formatted account name.
		builderName.setSpan(Span1, 0, name1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
		builderName.setSpan(Span2,name1.length(), name1.length()+name2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
		account.setText(builderName);
	
		TextView phone = findViewById(R.id.unbind_2_textView2);
	    String phone1 = "已绑定到手机: ";
	    String phone2 = LayoutManage.OpItem.getBindPhone();
	    // Mask the middle four digits of the bound phone number
	    StringBuilder sbphone2 = new StringBuilder();
	    // getBindPhone must return a non-null string of at least 11 characters, or the call fails;
	    // for 12345678901 the result is 123****8901, and any characters past index 10 are dropped.
	    // Numbers accepted by Bind_phonenumbers are exactly 11 long.
	    sbphone2.append(phone2.substring(0, 3));
	    sbphone2.append("****");
	    sbphone2.append(phone2.substring(7, 11));
	   
	    SpannableStringBuilder builderphone = new SpannableStringBuilder(phone1+sbphone2.toString());
	    builderphone.setSpan(Span1, 0, phone1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
	    // Span2 runs from the end of the label over the masked number, which is 11 characters when
	    // the bound number is.
	    builderphone.setSpan(Span2,phone1.length(), phone1.length()+sbphone2.toString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
	    phone.setText(builderphone);
	}
	
	public void onBackPressed() {
		BackPressedActivity();
	}
		
	private void BackPressedActivity(){
		// Starts Bind_usersafeguard before destroying this screen's Bind_sendsms entry, so the
		// group has the new view to show.
		Intent intent = new Intent(this, Bind_usersafeguard.class)
        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Window w = MainActivity.group.getLocalActivityManager().startActivity(enumActivity.Bind_usersafeguard.toString(), intent);
		View view=w.getDecorView();	
		MainActivity.group.getLocalActivityManager().destroyActivity(enumActivity.Bind_sendsms.toString(), true);
		MainActivity.group.setContentView(view);
	}

}
