/*
 * Loads the native QPSecure library when the class is first used. The screen's button swaps
 * MainActivity.group to TabActive in the same way as home. onActivityResult logs the "result"
 * extra returned for SCANNING_REQUEST_CODE.
 */
package com.mimeVel.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

public class main extends Activity {
	private static final int SCANNING_REQUEST_CODE = 1;
	private LayoutInflater mLayoutInflater;

        static{
                // Runs once, when the class is initialized and before any instance exists; if the
                // library can't be loaded, an UnsatisfiedLinkError is thrown.
                System.loadLibrary("QPSecure");
        }

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		requestWindowFeature(Window.FEATURE_NO_TITLE);  //去掉标题栏
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.main);

		Button myButton = findViewById(R.id.button11);
		
		myButton.setOnClickListener(new View.OnClickListener(){           
			            @Override
			            public void onClick(View v) {

				Intent intent = new Intent(main.this,TabActive.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);			
	            Window w = MainActivity.group.getLocalActivityManager().startActivity("SecondActivity", intent);

	            MainActivity.group.getLocalActivityManager().destroyActivity("FirstActivity",true);
				View view = w.getDecorView();
				MainActivity.group.setContentView(view);				
				
				// getTop, getBody and getBottom read this field, so they rely on this click having
				// run first.
				mLayoutInflater = getLayoutInflater();

			}
	  });
		
	}	
	private void initTop() {
		View child = getTop();
		
		LinearLayout layout = findViewById(R.id.main_top);
		
		layout.addView(child);
	}
	private void initBody() {
		View child = getBody();
		LinearLayout layout = findViewById(R.id.main_body);
		layout.addView(child);
	}
	private void initBottom() {
		View child = getBottom();
		LinearLayout layout = findViewById(R.id.main_bottom);
		layout.addView(child);
	}
	
	
	
	View getTop() {
		return mLayoutInflater.inflate(R.layout.top_title_1, null);
	}
	
	View getBody() {
		return mLayoutInflater.inflate(R.layout.verificationcode, null);
	
	}
	
	View getBottom() {
		return mLayoutInflater.inflate(R.layout.verificationcode, null);

	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("qpsafeUI","main onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 is handled; results for any other code are ignored.
        switch (requestCode) {
        case SCANNING_REQUEST_CODE:
            if (resultCode == RESULT_OK) {
                // Reads the scanned text from the "result" extra of the returned intent and writes
                // it to the log.
                Bundle bundle = data.getExtras();
                //显示扫描到的内容
                Log.d("qpsafeUI",bundle.getString("result"));
            }
            break;
        }
    }
	
}
