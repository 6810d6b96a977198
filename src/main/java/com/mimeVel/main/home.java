/*
 * Shows the home layout. Its button starts TabActive in MainActivity.group under the key
 * "SecondActivity", destroys the entry keyed "FirstActivity" and shows TabActive's decor view.
 */
package com.mimeVel.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

public class home extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Window features must be requested before any content is set, so this comes before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);  //去掉标题栏
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.home);

		Button myButton = findViewById(R.id.button11);
		
		myButton.setOnClickListener(new View.OnClickListener(){           
			            @Override
			            public void onClick(View v) {

				Intent intent = new Intent(home.this,TabActive.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);			
	            // Keys here are fixed strings, not enumActivity names, so destroyActivity only
	            // matches an entry started under "FirstActivity".
	            Window w = MainActivity.group.getLocalActivityManager().startActivity("SecondActivity", intent);

	            MainActivity.group.getLocalActivityManager().destroyActivity("FirstActivity",true);
				View view = w.getDecorView();
				MainActivity.group.setContentView(view);				

			}
	  });
		
	}	
}
