/*
 * Shows the welcome layout. Its single button swaps the embedded screen in MainActivity.group to
 * Bind_accountpassword: it starts that activity under its enum name, destroys the Welcome entry
 * and sets the new decor view as the group's content.
 */
package com.mimeVel.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;

public class Welcome extends Activity
{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.welcome);
		
		ImageButton myButton = findViewById(R.id.imageButton1);
		myButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				
				Intent intent = new Intent(Welcome.this,Bind_accountpassword.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);			
	            Window w = MainActivity.group.getLocalActivityManager().startActivity(enumActivity.Bind_accountpassword.toString(), intent);
				View view = w.getDecorView();
	           
	            MainActivity.group.getLocalActivityManager().destroyActivity(enumActivity.Welcome.toString(),true);
	            MainActivity.group.setContentView(view);
			}
	   });
	}
	
}
