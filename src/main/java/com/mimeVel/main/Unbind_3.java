/*
 * Runs the unbind screen where the user enters the SMS verification code. A Timer posts
 * Message_schedule to sHandler once a second, and the handler counts tick down on the main thread,
 * keeping the resend button disabled until tick reaches zero. sHandler is registered with
 * LayoutManage so other code can post Message_Code with a "code" string that fills the input
 * field. Resend repeats CheckUserSafeGuard with the answer stored by Unbind_usersafeguard. Confirm
 * sends VerifyMessage and moves on to Unbind_4, and back returns to Unbind_usersafeguard.
 */
package com.mimeVel.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

import java.util.Timer;
import java.util.TimerTask;

public class Unbind_3 extends Activity {
		
	/**
	 * Written by setCode when a Message_Code arrives and read by the confirm button.
	 */
	private EditText codeEditText;
	private Button receivesmsbutton;
	private static final int Message_schedule = 300;
	/**
	 * Keeps posting ticks until onDestroy cancels it.
	 */
	private Timer timer;
	/**
	 * Seconds left before resend is enabled; it is changed only on the main thread, by the handler
	 * and by the resend click.
	 */
	private  int tick;
	public  static final  int Message_Code = 301;
	/**
	 * Public so LayoutManage can hold it; the timer task reads it from the timer thread.
	 */
	public Handler sHandler; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 super.setContentView(R.layout.receivesms);
	     // Ticks come once per second after a 2000 ms start delay, so the button stays locked for
	     // about 182 seconds after the screen opens.
	     tick = 180;
		 timer = new Timer();	
	     // The task runs on the Timer's own thread, so it only posts a message and leaves the view
	     // updates to sHandler.
	     TimerTask task = new TimerTask() {		
	    	 public void run(){
	    		 Message message = new Message();
	    		 message.what = Message_schedule;
				 sHandler.sendMessage(message);
	    	 }		
	     };	
	     timer.schedule(task, 2000, 1000); /* 表示2000毫秒之後，每隔1000毫秒執行一次 */


		 // The handler is created on the thread running onCreate, so both cases below run on that
		 // thread. The first tick is delayed 2000 ms, and this assignment happens within the same
		 // onCreate call.
		 sHandler = new Handler()
		 {
			 public void handleMessage(Message msg)
			 {
				 switch(msg.what)			 
				 {

					case Message_schedule:
							// Example: tick 1 becomes 0, the label shows 0 and the button is
							// enabled. The timer keeps running, so tick goes negative, but the
							// label stays at 0 until a resend click sets tick back to 180.
							tick  -- ;
				            if(tick<=0)
				            {
				            	receivesmsbutton.setText("重发验证码 " + Integer.toString(0));
				                receivesmsbutton.setEnabled(true);
				            }
				            else
				            {
				            	receivesmsbutton.setText("重发验证码 " + Integer.toString(tick));
				                receivesmsbutton.setEnabled(false);
	
				            }   
							break;
					// The message must carry a Bundle with a "code" string.
					case Message_Code:	
							Bundle b = msg.getData();
							setCode(b.getString("code")); 
							break;
				 }
			  }
		  };		
		  // Lets code outside this activity deliver the received code through this handler.
		  LayoutManage.setUnBind_receivesmsHandler(sHandler);    
			  
	     
		  TextView textview = findViewById(R.id.textView1);					
	      textview.setText("解除绑定");  
	      
			ImageButton myButton = findViewById(R.id.receivesmsbutton1);
			myButton.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					hideSoftInput();
					
					BackPressedActivity();

				}
		   });
		           
		    receivesmsbutton = findViewById(R.id.receivesmsbutton2);		    		    
			receivesmsbutton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					hideSoftInput();
					
					// Without a network nothing happens, and the countdown keeps its current
					// value.
					if(LayoutManage.checkNetwork(Unbind_3.this) == true)
					{
					      // The timer is not restarted; the next ticks simply count down from 180
					      // again.
					      tick = 180;
					      receivesmsbutton.setText("重发验证码 " + Integer.toString(tick)); 
					      receivesmsbutton.setEnabled(false);   
					      
			      			// If no item is found, the countdown is still reset but no request
			      			// goes out.
			      			AccountItem item = AccountInfos.GetItem(LayoutManage.OpAccount);  
			      			if(item != null)
			      			{
								LogicMsg.CheckUserSafeGuard((byte)0, item.getDBID(), LayoutManage.Unbind_Usersafeguard_Answer);			      				
			      				
			      			}
			      			       					      
					}

				}
		   });	
	      // The button starts disabled, showing 180, until the first tick arrives.
	      receivesmsbutton.setText("重发验证码 " + Integer.toString(tick)); 
	      receivesmsbutton.setEnabled(false);   
	      
			Button myButton3 = findViewById(R.id.receivesmsbutton3);
			myButton3.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					hideSoftInput();
					
					if(LayoutManage.checkNetwork(Unbind_3.this) == true)
					{
						AccountItem item = AccountInfos.GetItem(LayoutManage.OpAccount);  
						if(item != null)
						{
							String codestr = codeEditText.getText().toString();
							if ((codestr == null)||(codestr.equals("")))
							{
								AlertDialog.Builder builder = new AlertDialog.Builder( Unbind_3.this );
								builder.setIcon(android.R.drawable.ic_dialog_info);
								builder.setMessage( "请重新输入验证码" );
								builder.setPositiveButton( "确认", null);
								AlertDialog dialog = builder.create();	
								dialog.show();	
									
							}
							else
							{
								try
								{
									 // Digits only. Leading zeros are dropped, so "0123" is sent
									 // as 123. Non-digits or values beyond int range show the
									 // same dialog as an empty code.
									 int code = Integer.parseInt(codestr);
									 // The key comes from the item's key, its DBID and
									 // LayoutManage.timeDiff truncated to int, and the result is
									 // narrowed to int as well.
									 int key = (int)LogicMsg.GetTaken(item.getKey(), item.getDBID(), (int)LayoutManage.timeDiff);
							         LogicMsg.VerifyMessage((byte)0, item.getAccountName(), "", item.getBindPhone(), item.getDBID(), code, key);
							         
							         // Navigation happens right after sending and does not wait
							         // for any reply.
							         LayoutManage.setContextActivity(Unbind_3.this,enumActivity.Unbind_4,Unbind_4.class,null);
							         
								}
								catch(NumberFormatException e)
								{
									AlertDialog.Builder builder = new AlertDialog.Builder( Unbind_3.this );
									builder.setIcon(android.R.drawable.ic_dialog_info);
									builder.setMessage( "请重新输入验证码" );
									builder.setPositiveButton( "确认", null);
									builder.create().show();
								} 
										
							}	
						}						
									
					}

				}
		   });
			
			
			codeEditText = findViewById(R.id.editText1);

	}			
	
	public void setCode(String code)
	{
		codeEditText.setText(code);
	}
	
	@Override
	public void onBackPressed(){
		
		BackPressedActivity();

	}	
	
	@Override
	protected void onDestroy() {
		// Stops further ticks so no messages reach sHandler after the activity is gone.
		timer.cancel();
		super.onDestroy();
	}
	
	
	/**
	 * Starts Unbind_usersafeguard in MainActivity.group under its enum name and takes its decor
	 * view. It then destroys this screen's entry and shows the new view in the group.
	 */
	private void BackPressedActivity()
	{  
              Intent intent = new Intent(this,Unbind_usersafeguard.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);			
              Window w = MainActivity.group.getLocalActivityManager().startActivity(enumActivity.Unbind_usersafeguard.toString(), intent);
			  View view = w.getDecorView();
			  
              MainActivity.group.getLocalActivityManager().destroyActivity(enumActivity.Unbind_3.toString(),true);
              MainActivity.group.setContentView(view);			  
	    
	}
	
	private void hideSoftInput(){
		  // With nothing focused there is no window token, so the hide call is skipped.
		  if(getCurrentFocus()!=null){
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		  }

	}	

	
}
