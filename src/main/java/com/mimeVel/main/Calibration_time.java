/*
 * Time-calibration screen. A button asks the server for its info through LogicMsg when the network
 * check passes. A handler registered with LayoutManage shows a success dialog whenever
 * LayoutManage.NoticeUpdateTime posts Update_Server_Time. The registration is cleared on the back
 * button and in onDestroy, so notices are not sent to a closed screen.
 */
package com.mimeVel.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;

import com.mimeVel.logic.LogicMsg;

public class Calibration_time extends Activity {
	/**
	 * Static, and replaced on every onCreate; LayoutManage holds the same reference through
	 * setCalibration_timeHandler.
	 */
	private static Handler sActivityHandler;
	/**
	 * Its value, 300, equals LayoutManage's Message_schedule, but the two go to different
	 * handlers, so they never meet.
	 */
	public final static int Update_Server_Time=300;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);							
		super.setContentView(R.layout.calibration_time);
		ImageButton myButton=this.findViewById(R.id.calibration_time_button1);
		myButton.setOnClickListener(new ImageButton.OnClickListener() {			
			public void onClick(View v) {
				// Cleared before the swap so a late time notice does not open a dialog over a
				// screen being destroyed.
				LayoutManage.setCalibration_timeHandler(null);
				Intent intent=new Intent(Calibration_time.this,TabActive.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Window w=MainActivity.group.getLocalActivityManager().startActivity(enumActivity.Tab_Activity.toString(), intent);
				View view=w.getDecorView();				
				MainActivity.group.getLocalActivityManager().destroyActivity(enumActivity.Calibration_time.toString(), true); 
				MainActivity.group.setContentView(view);					     
			}
		});
		ImageButton myButton2=this.findViewById(R.id.imageButton1);
		myButton2.setOnClickListener(new ImageButton.OnClickListener() {			
			public void onClick(View v) {
				if(LayoutManage.checkNetwork(Calibration_time.this)){
					LogicMsg.GetServerInfo((byte) 0, 0, LogicMsg.version, (byte) 0);
				}	
			}
		});
		
		//接收消息
		sActivityHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {		
				switch (msg.what) { 
				  case Update_Server_Time:{
					  	AlertDialog.Builder builder = new AlertDialog.Builder(Calibration_time.this); 
						builder.setIcon(android.R.drawable.ic_dialog_info); 
						builder.setMessage("校准成功!"); 
						builder.setPositiveButton("确认", null); 
						// Not cancelable, so only the confirm button closes the dialog.
						builder.setCancelable(false);
						builder.create().show(); 						
						break;
			        }
			    }			    			    			
			}			
	   }; 
	   // From here on, setServerTime in LayoutManage leads to the success dialog on this screen.
	   LayoutManage.setCalibration_timeHandler(sActivityHandler);
		
	}
	
	@Override
	protected void onDestroy() {
		// However the screen closes, NoticeUpdateTime stops posting to it.
		LayoutManage.setCalibration_timeHandler(null);
		super.onDestroy();
	}
	
	


}
