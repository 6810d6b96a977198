/*
 * Collects an account and password and checks that neither is empty. If the network check passes,
 * it stores the account and the encrypted password in LayoutManage's shared fields, sends a login
 * request and opens Bind_usersafeguard. The later binding screens read those same fields, so this
 * screen has to run before them. The back key and the top image button swap the embedded view back
 * to the Welcome entry through MainActivity.group's activity manager. A checkbox switches the
 * password field between masked and visible input.
 */
package com.mimeVel.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;

import com.mimeVel.logic.LogicMsg;

public class Bind_accountpassword extends Activity{

	EditText mEditPasswordTextView;
	private CheckBox mCheckBoxView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.accountpassword);

		ImageButton myButton1 = findViewById(R.id.accountpasswordbutton1);
		myButton1.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				hideSoftInput();
				changeActivity();
			}
		});
		Button myButton2 = findViewById(R.id.accountpasswordbutton2);
		myButton2.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View v) {
				EditText accountpasswordeditText1 = findViewById(R.id.accountpasswordeditText1);
				// The account is written to LayoutManage.OpAccount before it is checked, so an
				// empty entry still overwrites the shared value.
				LayoutManage.OpAccount = accountpasswordeditText1.getText().toString();
				if((LayoutManage.OpAccount == null)||(LayoutManage.OpAccount.equals(""))) {
					AlertDialog.Builder builder = new AlertDialog.Builder(Bind_accountpassword.this);
					builder.setIcon(android.R.drawable.ic_dialog_info);
					builder.setMessage("请输入账号");
					builder.setPositiveButton("确认", null);
					builder.create().show();
					return ;
				}
				String PasswordText = mEditPasswordTextView.getText().toString();
				if((PasswordText == null)||(PasswordText.equals(""))) {
					AlertDialog.Builder builder = new AlertDialog.Builder(Bind_accountpassword.this);
					builder.setIcon(android.R.drawable.ic_dialog_info);
					builder.setMessage("请输入密码");
					builder.setPositiveButton("确认", null);
					builder.create().show();
					return ;
				}
				// When checkNetwork returns false, the click ends here with nothing sent and no
				// screen change.
				if(LayoutManage.checkNetwork(Bind_accountpassword.this)) {
					// Only the encrypted form is kept in OpPassword; Bind_phonenumbers,
					// Bind_send_sms and Bind_receivesms pass it on in their server requests.
					String Password = LogicMsg.Encrypt(PasswordText);
					LayoutManage.OpPassword = Password;
					LayoutManage.OpItem.setAccountName(LayoutManage.OpAccount);
					LogicMsg.LoginToServer(accountpasswordeditText1.getText().toString(), Password, 0, 0);
					// The next screen opens as soon as LoginToServer returns; this handler does
					// not look at any login result.
					LayoutManage.setContextActivity(Bind_accountpassword.this, enumActivity.Bind_usersafeguard,Bind_usersafeguard.class,null);
					hideSoftInput();
				return ;
				}
			}
		});
		
		mCheckBoxView = findViewById(R.id.checkBox1);
		mEditPasswordTextView = findViewById(R.id.accountpasswordeditText2);
		// Toggles between showing and masking the password, keeping the cursor at the end
		mCheckBoxView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (mCheckBoxView.isChecked()) {
					mEditPasswordTextView.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					Editable etable =mEditPasswordTextView.getText();
					Selection.setSelection(etable, etable.length());
					} else {
						mEditPasswordTextView.setInputType(InputType.TYPE_CLASS_TEXT | 
								InputType.TYPE_TEXT_VARIATION_PASSWORD);
						Editable etable = mEditPasswordTextView.getText();
						Selection.setSelection(etable, etable.length());
					}
			}

		});
	}
	
	public void onBackPressed() {
		hideSoftInput();
		changeActivity();
	}
	
	private void changeActivity(){
		// Starts the Welcome entry first so its window exists, then destroys this screen's entry
		// by its enum id, and only then shows the new decor view in the group.
		Intent intent = new Intent(this, TabActive.class)
        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Window w = MainActivity.group.getLocalActivityManager().startActivity(enumActivity.Welcome.toString(), intent);
		View view = w.getDecorView();	
		MainActivity.group.getLocalActivityManager().destroyActivity(
				enumActivity.Bind_accountpassword.toString(), true);
		MainActivity.group.setContentView(view);
	}
	
	protected void onResume() {
		super.onResume();
	}

	protected void onPause() {
		super.onPause();
	}
	
	private void hideSoftInput() {
		// getCurrentFocus is null when no view holds focus, and then there is no window token to
		// hide the keyboard from.
		if (getCurrentFocus() != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
	}
}
