/*
 * Activity group that hosts the Account tab. Each resume picks TabAccount when stored accounts
 * exist and Welcome otherwise, and shows it under the Tab_Account id. Back stops the LogicMsg
 * thread, writes the XML cache, then passes the key on to the current child screen.
 */
package com.mimeVel.main;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.mimeVel.logic.AccountInfos;
import com.mimeVel.logic.DomXmlParse;
import com.mimeVel.logic.LogicMsg;

public class HomeGroupTab extends ActivityGroup {
	/**
	 * Counts resumes; it is only incremented here.
	 */
	public static int grouptext=0;
	/**
	 * Set in onCreate; onResume and onBackPressed read it, relying on onCreate having run first.
	 */
	public static ActivityGroup group;
	@Override  
    protected void onCreate(Bundle savedInstanceState) {        
            super.onCreate(savedInstanceState);  
            group = this;  
    }  	
	public void onBackPressed(){
	   LogicMsg.Stop();//停止线程
       DomXmlParse.saveXml(); //xml写入文件
	   // Navigation is left to the child screen's own onBackPressed.
	   group.getLocalActivityManager().getCurrentActivity().onBackPressed();	     
	}	 

     @Override  
     protected void onResume() {   
            super.onResume();  
            Window w;
            Intent intent; 
            // With an empty account list the size is 0, so Welcome is chosen.
            if(AccountInfos.GetItemList().size()>0){
            	intent = new Intent(this, TabAccount.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  
            }	
            else{
            	intent = new Intent(this, Welcome.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  
            }		 			
            grouptext++;  
            LayoutManage.setLastTabActivity(enumTabActivity.Tab_Account);          
            // Both choices use the same id, so the shown screen changes with the account count.
            w = group.getLocalActivityManager().startActivity(  
                        enumTabActivity.Tab_Account.toString(),intent);  
            //获取Window的DecorView  
            View view = w.getDecorView();   
            group.setContentView(view);  
            
    }  

}
