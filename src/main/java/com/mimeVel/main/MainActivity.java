/*
 * Hosts the app's screens inside an ActivityGroup. On creation it publishes itself in the static
 * group field, resets LogicMsg's user flag, initialises and connects LogicMsg, and then embeds one
 * child activity's window as its own content. That child is the Network screen when the device is
 * offline and no account is bound, and TabActive otherwise; both are started under the Welcome id.
 * A back press stops LogicMsg, forwards the press to the current child and finishes the group.
 * Scan results with request code 1 are split into four fields for LogicMsg.ScanCodeConnectInfo,
 * and a toast is shown on malformed input.
 */
package com.mimeVel.main;

import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.mimeVel.logic.AccountInfos;
import com.mimeVel.logic.LogicMsg;

import org.update.util.UpdateApkManagerUtil;

public class MainActivity extends ActivityGroup {
	private static final int SCANNING_REQUEST_CODE = 1;
	/**
	 * Static handle set in onCreate before LoadLayout runs; child screens such as TabAccount use
	 * it to start windows and swap the group's content view.
	 */
	public static ActivityGroup group;

	static {
		System.loadLibrary("QPSecure");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setTheme(R.style.Theme_Tabhost);
		group = this; 
		LogicMsg.CheckUserFlg = false;
		LayoutManage.init(this);
		LogicMsg.init();
		LogicMsg.Connect();
		LoadLayout();
		UpdateApkManagerUtil.setContex(this);
	}
	
	@Override
	public void onBackPressed() {
		LogicMsg.Stop();
		group.getLocalActivityManager().getCurrentActivity().onBackPressed();
		group.finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Chooses the first child window: offline with zero bound accounts gives Network, while
	 * offline with one account, or any online case, gives TabActive.
	 */
	private void LoadLayout()
	{

		//没有网络且没有绑定账号时, 显示网络提示界面
		if(!LayoutManage.IsNetworkAvailable(this) &&
				AccountInfos.GetItemList().size() == 0)
		{
				Intent intent = new Intent(this, Network.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				Window w = group.getLocalActivityManager().startActivity(enumActivity.Welcome.toString(), intent);
				if(w != null)
				{
					View view = w.getDecorView();  
					group.setContentView(view);   
				}
		}
		//走正常流程
		else
		{
			// Builds the intent from the current child activity when one exists, falling back to
			// this group.
			Context packageContext = group.getLocalActivityManager().getCurrentActivity();
			if( packageContext == null )
				packageContext = this;
			Intent intent = new Intent(packageContext, TabActive.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			Window w = group.getLocalActivityManager().startActivity(enumActivity.Welcome.toString(), intent);
			if(w != null)
			{
				View view = w.getDecorView();  
				group.setContentView(view);   
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("qpsafeUI", "MainActivity onActivityResult");
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode) {
			case SCANNING_REQUEST_CODE:
				if(resultCode == RESULT_OK){
					Bundle bundle = data.getExtras();
					Log.d("qpsafeUI", bundle.getString("result"));
					// Expects four comma-separated fields (int, long, text, int), e.g.
					// "1,2,abc,3". split drops trailing empty fields, so "1,2,abc," gives three
					// and shows the toast, as does a field that is not a number.
					String []arrInfo = bundle.getString("result").split(",");
					String sMess="二维码扫描失败，请重新扫描或联系示例客服4000000000";
					if(arrInfo.length == 4){
						try {
							LogicMsg.ScanCodeConnectInfo(Integer.parseInt(arrInfo[0]), Long.parseLong(arrInfo[1]),
									arrInfo[2], Integer.parseInt(arrInfo[3]));
							Log.d("qpsafeUI", "ScanCodeConnectInfo 2222222");
						} catch(NumberFormatException e) {
							Toast.makeText(getApplicationContext(), sMess, Toast.LENGTH_SHORT).show();
						}
					}
					else
					{
						Toast.makeText(getApplicationContext(), sMess,
							     Toast.LENGTH_SHORT).show();
					}
				}
				break;
	        default:
	            break;
		}
    }

	@Override
	protected void onPause() {
		super.onPause();
	}
	
}
