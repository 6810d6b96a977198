/*
 * Shows the stored security question for the account in LayoutManage.OpItem and sends the typed
 * answer. The send button does nothing beyond showing a dialog when the answer is empty; otherwise
 * it checks the network, sends the answer and records Bind_phonenumbers as the next screen. The
 * actual switch happens later, when LayoutManage's handler receives the reply message. The
 * on-screen back button and the system back key both return to Bind_accountpassword and destroy
 * this screen.
 */
package com.mimeVel.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.mimeVel.logic.LogicMsg;

public class Bind_usersafeguard extends Activity {
	private TextView questionTextView;
    private EditText AnswerEditText;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);							
		super.setContentView(R.layout.usersafeguard);
		init();		
	}

	void init(){
		ImageButton myButton1=this.findViewById(R.id.button1);
		myButton1.setOnClickListener(new ImageButton.OnClickListener() {			
			public void onClick(View v) {
		
				BackPressedActivity(); 
				
			}
		});
	
	    Button myButton2=this.findViewById(R.id.button2);
	    myButton2.setOnClickListener(new Button.OnClickListener() {			
			public void onClick(View v) {
		
				String Answer=AnswerEditText.getText().toString();
				if (Answer ==null || Answer.equals("")){
					AlertDialog.Builder builder = new AlertDialog.Builder(Bind_usersafeguard.this); 
					builder.setIcon(android.R.drawable.ic_dialog_info); 
					builder.setMessage("请输入密保答案"); 
					builder.setPositiveButton("确认", null);
					builder.create().show(); 				
				}else{
					// checkNetwork shows its own dialog and returns false when offline or not
					// connected, so no request goes out then.
					if(LayoutManage.checkNetwork(Bind_usersafeguard.this))
					{
						// The answer is sent with flag 1 and the database id of the item being
						// worked on.
						LogicMsg.CheckUserSafeGuard((byte)1,LayoutManage.OpItem.getDBID(),Answer);
						// This only records this screen, the next screen and a null handler.
						// LayoutManage.sHandler performs the switch on Message_SafeGuard: abind 1
						// goes to the SMS or phone screen, anything else to Bind_phonenumbers.
						LayoutManage.setContextActivity(Bind_usersafeguard.this,enumActivity.Bind_phonenumbers, Bind_phonenumbers.class,null);			
					}
				}
				
			}
		});
		
		
		
		// The fields are assigned after the listeners are set, which is fine because the send
		// listener reads AnswerEditText only when clicked.
		AnswerEditText=this.findViewById(R.id.editText1);
		questionTextView=this.findViewById(R.id.question);
		// Shows whatever LayoutManage.SetUsersafeguardQuestion stored last.
		questionTextView.setText(LayoutManage.GetUsersafeguardQuestion());
		TextView myTextView3=this.findViewById(R.id.textView3);
		myTextView3.setVisibility(View.INVISIBLE);
	}
	
	
	
	@Override 
	public void onBackPressed() { 
	    // The keyboard is hidden before the swap, while this window still holds the focus.
	    hideSoftInput();//隐藏键盘
		BackPressedActivity();
	}
		
	/**
	 * Starts Bind_accountpassword and destroys this screen's id, so coming back builds a fresh
	 * screen with an empty answer field.
	 */
	private void BackPressedActivity()
	{
		Intent intent=new Intent(Bind_usersafeguard.this,Bind_accountpassword.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Window w=MainActivity.group.getLocalActivityManager().startActivity(enumActivity.Bind_accountpassword.toString(),intent);
		View view=w.getDecorView();			
		MainActivity.group.getLocalActivityManager().destroyActivity(enumActivity.Bind_usersafeguard.toString(), true); 
		MainActivity.group.setContentView(view);	
		
	}
	//隐藏键盘
	private void hideSoftInput() {
	    // getCurrentFocus is null when no view has focus; then there is no window token and
	    // nothing to hide.
	    if (getCurrentFocus() != null) {
	        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
	    }
	} 
	
}
