/*
 * Asks for the phone number to bind to the account entered on the previous screen, checks it,
 * stores it in LayoutManage.OpItem and sends a binding request before opening Bind_receivesms.
 * Setting LayoutManage.m_phoneActivity to this screen's id lets Bind_receivesms route its back
 * action here. The account name is shown in a two-colour label, and back returns to
 * Bind_usersafeguard through MainActivity.group.
 */
package com.mimeVel.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.mimeVel.logic.ChangeCharset;
import com.mimeVel.logic.LogicMsg;

public class Bind_phonenumbers extends Activity {
	private TextView PhoneNumberTextView;
	private EditText PhoneNumberEditText;
	private TextView nameText;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.phonenumbers);
		View focus = getCurrentFocus();
		if (null != focus) {
		   focus.clearFocus();
		}
		init();
	}

	void init() {
		
		ImageButton myButton1 = findViewById(R.id.phonenumbersbutton1);
		myButton1.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				BackPressedActivity();
			}
		});
		
		Button myButton2 = findViewById(R.id.phonenumbersbutton2);
		myButton2.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				String PhoneNumber;
				hideSoftInput();
				// The number comes from the text view or the edit text depending on the text
				// view's visibility; init hides the text view, so the typed number is the one
				// validated.
				if(PhoneNumberTextView.getVisibility() == View.INVISIBLE) {
					PhoneNumber=PhoneNumberEditText.getText().toString();
					if((PhoneNumber == null)||(PhoneNumber.equals(""))) {
						AlertDialog.Builder builder = new AlertDialog.Builder(Bind_phonenumbers.this);
						builder.setIcon(android.R.drawable.ic_dialog_info);
						builder.setMessage("请输入手机号");
						builder.setPositiveButton("确认", null);
						builder.create().show();
						return ;
					}
					// A mobile number must have 11 digits and start with 1
					if(!((PhoneNumber.length() == 11)&&PhoneNumber.regionMatches(0, "1", 0, 1))){
						AlertDialog.Builder builder = new AlertDialog.Builder(Bind_phonenumbers.this);
						builder.setIcon(android.R.drawable.ic_dialog_info);
						builder.setMessage("您的手机号不正确，请重填！");
						builder.setPositiveButton("确认", null);
						builder.create().show();
						return ;
					}	
				}else
					PhoneNumber=PhoneNumberTextView.getText().toString();
				LayoutManage.OpItem.setBindPhone(PhoneNumber);
				// Sends OpPassword, the encrypted password stored by Bind_accountpassword, with
				// the same arguments that Bind_send_sms and the resend button of Bind_receivesms
				// use.
				LogicMsg.BingdingRequest((byte) 1,  LayoutManage.OpItem.getAccountName(), LayoutManage.OpPassword,LayoutManage.OpItem.getBindPhone(),LayoutManage.OpItem.getDBID(), 0);
				LayoutManage.setContextActivity(Bind_phonenumbers.this, enumActivity.Bind_receivesms,Bind_receivesms.class,null);
				// Bind_receivesms reads this only when its back action runs, so setting it after
				// the screen switch is enough.
				LayoutManage.m_phoneActivity = enumActivity.Bind_phonenumbers;
				return;
			}
		});
		PhoneNumberTextView = this.findViewById(R.id.phonenumbers_textView4);
		PhoneNumberEditText = this.findViewById(R.id.phonenumbers_editText1);
		// Caps typing at 11 characters, so the length check in the submit handler never sees a
		// longer value.
		PhoneNumberEditText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(11)});
		PhoneNumberTextView.setVisibility(View.INVISIBLE);
		
		// Prefills the field from LayoutManage.PhoneNumber only when it holds a non-empty value;
		// otherwise the field is left as inflated.
		if((LayoutManage.PhoneNumber != null)&&(!LayoutManage.PhoneNumber.equals(""))){
			PhoneNumberEditText.setText(LayoutManage.PhoneNumber);
		}
		
		nameText = this.findViewById(R.id.textView2);
        
        ForegroundColorSpan Span1 = new ForegroundColorSpan(Color.rgb(25, 43, 58)); 
        ForegroundColorSpan Span2 = new ForegroundColorSpan(Color.rgb(33, 103,189)); 
        String name1;
        String name2;
        name1 = "绑定你的帐号: ";
        name2 = ChangeCharset.changeStringLength(LayoutManage.OpItem.getAccountName());
        SpannableStringBuilder builderName = new SpannableStringBuilder(name1+name2);
        // Span1 colours the label and Span2 the name. The label is 8 characters, so Span1 covers 0
        // to 8, and a 5-character name would take 8 to 13.
        builderName.setSpan(Span1, 0, name1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
        builderName.setSpan(Span2,name1.length(), name1.length()+name2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
        nameText.setText(builderName);
	}

	private String getPhoneNumber() {
		TelephonyManager mTelephonyMgr = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
        return mTelephonyMgr.getLine1Number();
	}
	
	public void onBackPressed() {
		hideSoftInput();
		BackPressedActivity();
	}
	
	private void BackPressedActivity(){
		// Rebuilds Bind_usersafeguard under its enum id, destroys this screen's entry, then shows
		// the new view, the same sequence the other screens use.
		Intent intent = new Intent(this, Bind_usersafeguard.class)
        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Window w = MainActivity.group.getLocalActivityManager().startActivity(enumActivity.Bind_usersafeguard.toString(), intent);
		View view = w.getDecorView();
		MainActivity.group.getLocalActivityManager().destroyActivity(
				enumActivity.Bind_phonenumbers.toString(), true);
		MainActivity.group.setContentView(view);
	}
	private void hideSoftInput() {
		if (getCurrentFocus() != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
	}
}
