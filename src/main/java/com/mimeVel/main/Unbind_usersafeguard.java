/*
 * Asks the security-question answer before an unbind. The question text comes from
 * LayoutManage.GetUsersafeguardQuestion. A non-empty answer, with network and a known account, is
 * saved to LayoutManage.Unbind_Usersafeguard_Answer, sent with CheckUserSafeGuard, and followed by
 * opening Unbind_3. Back goes to Unbind_2.
 */
package com.mimeVel.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.mimeVel.logic.AccountInfos;
import com.mimeVel.logic.AccountItem;
import com.mimeVel.logic.LogicMsg;

public class Unbind_usersafeguard extends Activity {

	private EditText AnswerEditText;
	private TextView questionTextView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.usersafeguard);	
		
		init();
	}
	
	/**
	 * The listeners read AnswerEditText, which is assigned later in this method; clicks can only
	 * arrive after onCreate returns, so the field is set by then.
	 */
	void init()
	{	

		ImageButton myButton = findViewById(R.id.button1);
		
		myButton.setOnClickListener( new View.OnClickListener() {
			public void onClick(View v) {
				
				BackPressedActivity();
			}
 		
		  } );		
		
		Button myButton2 = findViewById(R.id.button2);
		myButton2.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				String Answer = AnswerEditText.getText().toString();
				 
				// An empty answer only shows a dialog, and the user stays on this screen.
				if ((Answer == null)||(Answer.equals("")))
				{
							AlertDialog.Builder builder = new AlertDialog.Builder( Unbind_usersafeguard.this );
							
							builder.setIcon(android.R.drawable.ic_dialog_info);
							builder.setMessage( "请输入密保答案" );
							builder.setPositiveButton( "确认", null);			
							
							AlertDialog dialog = builder.create();	
							dialog.show();	
				}				
				else
				{
					// Without a network, or with no item for OpAccount, the click does nothing.
					if(LayoutManage.checkNetwork(Unbind_usersafeguard.this) == true)
					{							
	      			AccountItem item = AccountInfos.GetItem(LayoutManage.OpAccount);
	      			if(item != null)
	      			{
	      				// Stored before the call so Unbind_3's resend button can repeat the same
	      				// check with the same answer.
	      				LayoutManage.Unbind_Usersafeguard_Answer = Answer;
				        LogicMsg.CheckUserSafeGuard((byte)0, item.getDBID(), Answer);
				        
				        // Opens Unbind_3 right away, without waiting for a reply to the check.
				        LayoutManage.setContextActivity(Unbind_usersafeguard.this,enumActivity.Unbind_3,Unbind_3.class,null);
	      			}
	      			      				
					}
		
				}					
			}
		   });
		
		AnswerEditText = findViewById(R.id.editText1);
		
		questionTextView = findViewById(R.id.question);
		
		questionTextView.setText(LayoutManage.GetUsersafeguardQuestion());
		
	      TextView textview = findViewById(R.id.textView1);					
	      textview.setText("解除绑定");  			
		
	}	
	@Override
	public void onBackPressed(){
		// Only the system back key hides the keyboard; the header button at the top goes back
		// without doing so.
		hideSoftInput();
		BackPressedActivity();

	}
	
	
	/**
	 * Starts Unbind_2 in MainActivity.group, destroys this screen's entry and puts Unbind_2's
	 * decor view into the group.
	 */
	private void BackPressedActivity()
	{  
              Intent intent = new Intent(this,Unbind_2.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);			
              Window w = MainActivity.group.getLocalActivityManager().startActivity(enumActivity.Unbind_2.toString(), intent);
			  View view = w.getDecorView();
			  
              MainActivity.group.getLocalActivityManager().destroyActivity(enumActivity.Unbind_usersafeguard.toString(),true);
              MainActivity.group.setContentView(view);			  
	    
	}
	
	private void hideSoftInput(){
		  if(getCurrentFocus()!=null){
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		  }

	}	

}
