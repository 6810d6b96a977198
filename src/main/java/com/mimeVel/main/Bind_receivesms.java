/*
 * Lets the user enter the verification code for the phone bind and submit it to the server, then
 * opens Bind_success. A Timer thread posts a Message_schedule message to sHandler every second.
 * The handler runs on the main thread and counts tick down, which drives the resend button's label
 * and enabled state and the voice call button's visibility. The activity and its handler are
 * registered with LayoutManage, so a Message_Code message carrying the code under the key "code"
 * can fill the field. The timer is cancelled in onDestroy.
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
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.mimeVel.logic.LogicMsg;

import java.util.Timer;
import java.util.TimerTask;

public class Bind_receivesms extends Activity {
	/**
	 * The what value for a delivered code; the Bundle must hold the code as a String under the key
	 * "code".
	 */
	public static final int Message_Code = 301;
	private static final int Message_schedule = 300;
	
	private boolean mobileListenFlg;
		
	public Handler sHandler; 
	private Button receivesmsbutton;
	private EditText codeEditText;
	private ImageButton MobilelistenVerifCodeBtn;

	private Timer timer;
	private TimerTask task;
	private int tick ;
	
	protected void onCreate(Bundle savedInstanceState) {

		
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.receivesms);

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		LayoutManage.SetBind_receivesms(Bind_receivesms.this);			
		
		// Countdown in seconds before the code can be requested again
		tick = 180;
		timer = new Timer();
		task = new TimerTask(){ 
			// run() executes on the Timer thread, so it only posts a message and leaves every view
			// change to sHandler on the main thread.
			public void run() { 
					Message message = new Message(); 
					message.what = Message_schedule; 
					sHandler.sendMessage(message); 
			} 
		};
	
		// The first tick comes after 2000 ms, then one every 1000 ms, for as long as the timer is
		// not cancelled.
		timer.schedule(task,2000,1000); 
		
		
		sHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case Message_schedule:
					// Starting from 180, the first message shows 179 with the button disabled.
					// About 179 seconds later tick reaches 0, the label shows 0 and the button is
					// enabled. The timer keeps running, so tick goes negative and the button stays
					// enabled until a resend resets it.
					tick--;
				if(tick <= 0) 
					{
						receivesmsbutton.setText("重发验证码 "+0);
						receivesmsbutton.setEnabled(true);
					}
					else {
						receivesmsbutton.setText("重发验证码 "+Integer.toString(tick));
						receivesmsbutton.setEnabled(false);
						// The voice call option is offered only during part of the countdown
						if((tick <= 160)&&(tick > 15)) {
							// With a fresh countdown this shows the button for tick values 160
							// down to 16, that is 145 ticks, and hides it before and after.
							MobilelistenVerifCodeBtn.setVisibility(View.VISIBLE);
						}else {
							MobilelistenVerifCodeBtn.setVisibility(View.INVISIBLE);
						}
					}
					break;
				case Message_Code:
					Bundle data = msg.getData();  
					setCode(data.getString("code"));  	
					break;
				}

			}
		};
		
		// Hands the handler to LayoutManage so that a code arriving outside this class can be
		// posted here as Message_Code.
		LayoutManage.setBind_receivesmsHandler(sHandler);

		
		ImageButton myButton1 = findViewById(R.id.receivesmsbutton1);
		myButton1.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				hideSoftInput();
				BackPressedActivity();
			}
		});
		
		Button myButton3 = findViewById(R.id.receivesmsbutton3);
		myButton3.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				hideSoftInput();
				if(LayoutManage.checkNetwork(Bind_receivesms.this)) {
					String codestr = codeEditText.getText().toString();
					if((codestr == null)|| (codestr.equals(""))){
						AlertDialog.Builder builder = new AlertDialog.Builder(Bind_receivesms.this);
						builder.setIcon(android.R.drawable.ic_dialog_info);
						builder.setMessage("请重新输入验证码");
						builder.setPositiveButton("确认", null);
						builder.create().show();
						return ;
					}
					else					
					try {
						// Non-numeric or overflowing input shows the same dialog as an empty code,
						// and no request is sent. Leading zeros are lost, so "0123" is sent as 123.
						int code = Integer.parseInt(codestr);
						// Bind_success opens as soon as VerifyMessage returns; this handler does
						// not look at the verification result.
						LogicMsg.VerifyMessage((byte) 1,LayoutManage.OpItem.getAccountName(), LayoutManage.OpPassword ,LayoutManage.OpItem.getBindPhone(),LayoutManage.OpItem.getDBID(), code, 0);
						LayoutManage.setContextActivity(Bind_receivesms.this, enumActivity.Bind_success, Bind_success.class, null);
					}catch(NumberFormatException e) 
					{
						AlertDialog.Builder builder = new AlertDialog.Builder(Bind_receivesms.this);
						builder.setIcon(android.R.drawable.ic_dialog_info);
						builder.setMessage("请重新输入验证码");
						builder.setPositiveButton("确认", null);
						builder.create().show();
					}
				}
			}
		});
		
		receivesmsbutton = findViewById(R.id.receivesmsbutton2);
		receivesmsbutton.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				hideSoftInput();
				if(LayoutManage.checkNetwork(Bind_receivesms.this)) {
						// Restarting at 180 while the timer keeps running starts a new countdown;
						// the voice call button also hides again until tick falls to 160.
						tick = 180;
						receivesmsbutton.setText("重发验证码 "+Integer.toString(tick));
						LogicMsg.BingdingRequest((byte) 1,LayoutManage.OpItem.getAccountName(), LayoutManage.OpPassword ,LayoutManage.OpItem.getBindPhone(),LayoutManage.OpItem.getDBID(), 0);
						receivesmsbutton.setEnabled(false);
				}
			}
		});	
		// Shows the starting value until the first tick arrives two seconds later.
		receivesmsbutton.setText("重发验证码 "+Integer.toString(tick));
		receivesmsbutton.setEnabled(false);
		codeEditText = findViewById(R.id.editText1);
		mobileListenFlg =false;
		
		MobilelistenVerifCodeBtn = findViewById(R.id.imageButton1);
		MobilelistenVerifCodeBtn.setVisibility(View.INVISIBLE);
		MobilelistenVerifCodeBtn.setOnClickListener(new Button.OnClickListener() {
			 public void onClick(View v) {
				  // mobileListenFlg is never reset in this class, so the voice call request is
				  // sent at most once per screen instance. Later taps only show a wait message.
				  if (mobileListenFlg == false){
					if(LayoutManage.checkNetwork(Bind_receivesms.this)) {
						LogicMsg.PhoneGetVerifyCode((byte) 1,LayoutManage.OpItem.getDBID(), LayoutManage.OpItem.getBindPhone());
						mobileListenFlg = true;
						AlertDialog.Builder builder = new AlertDialog.Builder(Bind_receivesms.this);
						builder.setIcon(android.R.drawable.ic_dialog_info);
						builder.setMessage("呼叫成功，请保持电话畅通。");
						builder.setPositiveButton("确认", null);
						builder.create().show();
					}
				  }else {
					  	AlertDialog.Builder builder = new AlertDialog.Builder(Bind_receivesms.this);
						builder.setIcon(android.R.drawable.ic_dialog_info);
						builder.setMessage("正在为您提供“手机接听验证码”，请稍候。");
						builder.setPositiveButton("确认", null);
						builder.create().show();
				  }
			 }
		});
		
	}

	public void setCode(String code) {
		codeEditText.setText(code);
		return ;
	}
	
	public void onBackPressed() {
		hideSoftInput();
		BackPressedActivity();
	}
	
	@Override
	protected void onDestroy() {
		// Stops the timer thread so that no more Message_schedule messages reach sHandler after
		// the views are gone.
		timer.cancel();
		super.onDestroy();
	}
	
	private void BackPressedActivity() {
		Intent intent;
		// Any value of m_phoneActivity other than Bind_phonenumbers, including an unset one, sends
		// back to Bind_send_sms under the Bind_sendsms id.
		enumActivity id = enumActivity.Bind_sendsms;
		// Back goes to whichever screen last set m_phoneActivity, under that screen's own id.
		if (LayoutManage.m_phoneActivity == enumActivity.Bind_phonenumbers) {
			intent = new Intent(this, Bind_phonenumbers.class)
			.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			id = enumActivity.Bind_phonenumbers;
		}
		else {
			intent = new Intent(this, Bind_send_sms.class)
			.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}
		Window w = MainActivity.group.getLocalActivityManager().startActivity(id.toString(), intent);
		View view=w.getDecorView();	
		MainActivity.group.getLocalActivityManager().destroyActivity(enumActivity.Bind_receivesms.toString(), true);
		MainActivity.group.setContentView(view);
	}

	private void hideSoftInput() {
		if (getCurrentFocus() != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
	}
}
