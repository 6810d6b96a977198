/*
 * Static hub for screen switching, shared state and periodic reconnects. Screens call
 * setContextActivity to record where to go next. Messages posted to sHandler then switch screens
 * in MainActivity.group, show errors, route after login or a security answer, and retry the
 * connection once a second. init must run before sHandler, OpItem or m_PlaySoundPool are used; it
 * loads the cached XML, reads the phone number, starts the timer and loads the digit sounds. It
 * also holds handlers for the SMS-code and calibration screens and forwards codes and time notices
 * only while they are registered.
 */
package com.mimeVel.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;

import com.mimeVel.logic.AccountInfos;
import com.mimeVel.logic.AccountItem;
import com.mimeVel.logic.DomXmlParse;
import com.mimeVel.logic.LogicMsg;
import com.mimeVel.logic.PlaySoundPool;

import java.io.FileInputStream;
import java.util.Timer;
import java.util.TimerTask;

public class LayoutManage {
	private static String currentLayout;
	/**
	 * The screen last passed to setContextActivity; it is the Intent context and is also tested by
	 * class name.
	 */
	private static Context m_packageContext; 
	private static enumActivity m_enumNextActivity;
	/**
	 * Paired with m_enumNextActivity: changeActivity starts this class under that enum's name.
	 */
	private static Class<?> m_nextCls;	
	public static Handler sActivityHandler;//主界面的Handler
	public static PlaySoundPool m_PlaySoundPool;
	private static Timer timer; 
	/**
	 * serverTime and timeDiff are always set together in setServerTime.
	 */
	public static long serverTime;//记录收到服务器返回的时间
    public static long timeDiff;//与服务器同步时的时间差
    /**
     * Created in init with the no-argument Handler constructor, so it is bound to the looper of
     * the thread that calls init.
     */
    public static Handler sHandler;//定时处理
    public static enumActivity m_phoneActivity;//记录进入绑定手机界面之前的界面
    public static TabAccount m_accountActivity;
    public static String PhoneNumber;//用于记录手机号
    public static long sendSMSTime;//记录发短信的时间
    public static String Unbind_Usersafeguard_Answer;//退出用户时输入的密保问题答案
    public static String OpAccount;
    public static String OpVerCodeAccount;//获取验证码帐号  
    public static String OpPassword;
    public static boolean m_Flg;
    private static enumTabActivity m_lastTabActivity;
    /**
     * Replaced by a new empty AccountItem in init.
     */
    public static AccountItem OpItem=null;//记录当前操作item
 	public final static int Message_Change_Activity=200;//层间界面切换
 	public final static int Message_err= 201;
 	public final static int Message_Login_OK=202;//注册登录成功
 	public final static int Message_SafeGuard=203;
 	public static Handler m_sBind_receivesms;//绑定界面收短信
 	public static Handler m_sUnBind_receivesms;//删除界面收短信
 	public final static int Message_Change_Activity_ReceiveSms=204;//收消息,切换来接收短信的界面
 	private final static int HIDE_WEB_VIEW=400;
 	public static Handler Calibration_timeHandler;
 	private final static int Message_schedule=300;
    public static void setCurrentLayout(String layoutID)
	{
		LayoutManage.currentLayout = layoutID;
	}
	/**
	 * Passing null as handler clears sActivityHandler, since all four values are overwritten.
	 */
	public static void setContextActivity(Context packageContext,
			enumActivity nextActivity,
			Class<?> nextCls,Handler handler) 
	{
		LayoutManage.m_packageContext = packageContext; 		
		LayoutManage.m_enumNextActivity = nextActivity;
		LayoutManage.m_nextCls = nextCls;		
		LayoutManage.sActivityHandler=handler;
	}	
	// 设置服务器发送的时间以及时间差
	public static void setServerTime(long servertime, long timeDiff) {
		LayoutManage.serverTime = servertime;
		LayoutManage.timeDiff = timeDiff;
		// Saving here makes the time difference survive a restart through the XML cache.
		DomXmlParse.saveXml();// 缓存时间差
		// 发送消息通知更新服务器时间的界面
		NoticeUpdateTime();// 提示Calibration_timeHandler
	}
	/**
	 * The notice is dropped when no calibration screen has registered a handler.
	 */
	public static void NoticeUpdateTime() {
		Message msg = new Message();
		msg.what = Calibration_time.Update_Server_Time;
		if (Calibration_timeHandler != null)
			Calibration_timeHandler.sendMessage(msg);
	}
 	
   public static void setCalibration_timeHandler(Handler handler){
	   Calibration_timeHandler=handler;
   }
    
	public static void setActivityHandler(Handler handler){
    	sActivityHandler=handler;
    }
    public static enumActivity GetNextActivity() {
		return m_enumNextActivity;
	}		
	
	public static boolean IsUnbind_usersafeguardActivity(){
		// getClass().toString() gives "class " plus the full name, so indexOf finds the simple
		// name inside it. A null context gives false.
		return m_packageContext!=null&&(m_packageContext.getClass().toString().indexOf("Unbind_usersafeguard")!=-1);
	}
		
	//初始化各参数
	public static void init(Context context)
	{  
		// Handlers of earlier screens are dropped so they no longer receive messages.
		sActivityHandler=null;
		m_sBind_receivesms=null;
		Calibration_timeHandler = null;
		m_sUnBind_receivesms=null;	
				
		sHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {	
				Activity ac;				
				switch (msg.what) { 
				
				 case Message_Change_Activity:
			     {			
					  changeActivity();					
				     break;
			      }
				  
				 // Only acts while the recorded context is the phone-binding or send-SMS screen.
				 // For example, a class name containing "Bind_send_sms" gives an index other than
				 // -1, so the switch runs; other screens ignore the message.
				 case Message_Change_Activity_ReceiveSms:{
					 	//只在绑定手机或发送短信界面时切换
					 	Activity activity = (Activity)m_packageContext;
						String className=activity.getComponentName().getClassName();
						if((className.indexOf("Bind_phonenumbers")==-1)&&(className.indexOf("Bind_send_sms")==-1))
							break;
						changeActivity();				
						break;
				 } 
			     
				 case Message_err:{
				  	 // Error text comes from bundle key "Err" and is shown on the group's current
				  	 // screen; with no current screen it is dropped.
				  	 String err=msg.getData().getString("Err");
				     ac= MainActivity.group.getCurrentActivity();
				     if(ac!=null){
				    	AlertDialog.Builder builder = new AlertDialog.Builder(ac); 
						builder.setIcon(android.R.drawable.ic_dialog_info); 
						builder.setMessage(err); 
						builder.setPositiveButton("确认", null); 
						builder.create().show(); 				     
				     }
				     break;
			     }
			          
			     // A non-empty bound phone leads to Bind_send_sms under the Bind_sendsms id; a
			     // null or empty one leads to Bind_phonenumbers. The screen being left is not
			     // destroyed.
			     case Message_Login_OK:{//注册登录成功
			    	    if(LayoutManage.OpItem.getBindPhone()!=null&&!LayoutManage.OpItem.getBindPhone().equals("")){
			    		    	LayoutManage.SetBind_receivesms(null);
							 	Intent intent=new Intent(m_packageContext,Bind_send_sms.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						        Window w=MainActivity.group.getLocalActivityManager().startActivity(enumActivity.Bind_sendsms.toString(), intent);
								View view=w.getDecorView();				
								MainActivity.group.setContentView(view);					     
						}
			    	    else {
			    	    	 LayoutManage.SetBind_receivesms(null);
							 Intent intent=new Intent(m_packageContext,Bind_phonenumbers.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							 Window w=MainActivity.group.getLocalActivityManager().startActivity(enumActivity.Bind_phonenumbers.toString(), intent);
							 View view=w.getDecorView();				
							 MainActivity.group.setContentView(view);											    	    	
			    	    }	   
				       break;
			      }
				 case Message_SafeGuard:{
					 // Bundle.getByte returns 0 for a missing key, so a reply without "abind" goes
					 // to changeActivity. With abind 1, the SMS screen also requires
					 // LogicMsg.hasBind.
					 if(msg.getData().getByte("abind")==1){
					     if(LayoutManage.OpItem.getBindPhone()!=null&&!LayoutManage.OpItem.getBindPhone().equals("")&&LogicMsg.hasBind){
				    		    	LayoutManage.SetBind_receivesms(null );
								 	Intent intent=new Intent(m_packageContext,Bind_send_sms.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							        Window w=MainActivity.group.getLocalActivityManager().startActivity(enumActivity.Bind_sendsms.toString(), intent);
									View view=w.getDecorView();				
									MainActivity.group.setContentView(view);					     
							}
				    	    else {
				    	    	 LayoutManage.SetBind_receivesms(null);
								 Intent intent=new Intent(m_packageContext,Bind_phonenumbers.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								 Window w=MainActivity.group.getLocalActivityManager().startActivity(enumActivity.Bind_phonenumbers.toString(), intent);
								 View view=w.getDecorView();				
								 MainActivity.group.setContentView(view);											    	    	
				    	    }	            
				            
				 }else {
					  changeActivity();					
				   }
				   break;
				 }
					 
				 case Message_schedule:{
					    ac= MainActivity.group.getCurrentActivity();
					    if(ac!=null){
					    	// Once cancelled, the timer stops for good; only another init starts a
					    	// new one. A tick with no current screen does nothing.
					    	if(!IsNetworkAvailable(ac)||AccountInfos.GetItemList().size()<=0||LogicMsg.CheckUserFlg){//无效数据						    		
						    	timer.cancel();
						    	break;
					    	}
					    	//执行登录
					    	LogicMsg.Connect();	//登录
				     } 		  
					 break;					 
				 }
				     								     
			   }			    			    			
			}			
	   }; 
	    // May be null when the SIM reports no number.
	    PhoneNumber=getPhoneNumber(context);//获取手机号码
	    ApplicationInfo applicationInfo = context.getApplicationInfo();
	    m_accountActivity=null;
	    // Must be set before openXml, whose path is built from it.
	    DomXmlParse.sPackageName = applicationInfo.packageName;
	    m_lastTabActivity=enumTabActivity.Tab_Account;
	    OpVerCodeAccount="";
		//解析缓存文件
	    openXml(context);//解析xml
	    //开启定时器
	    // A second init stops the earlier timer, so only one connects.
	    if(timer != null)
	    	timer.cancel();
	    // TimerTask runs on the timer's own thread, so each tick posts Message_schedule to
	    // sHandler instead of touching the UI.
	    timer = new Timer(); 
		 //定义一个任务
		final	TimerTask task = new TimerTask() { 
			      public void run() { 
					Message message = new Message(); 
				    message.what = Message_schedule;
			        LayoutManage.sHandler.sendMessage(message); 
			      } 
			   }; 
		 // The first tick comes 2000 ms after init, then one every 1000 ms.
		 timer.schedule(task, 2000L, 1000L);//延时2秒开始，每隔1秒执行
		 OpItem = new AccountItem();
		 m_PlaySoundPool=new PlaySoundPool(context);
         // Each digit's sound is loaded with its own digit as index, 0 through 9.
         m_PlaySoundPool.loadSfx(R.drawable.voicenumber_0,0);
         m_PlaySoundPool.loadSfx(R.drawable.voicenumber_1,1);
         m_PlaySoundPool.loadSfx(R.drawable.voicenumber_2,2);
         m_PlaySoundPool.loadSfx(R.drawable.voicenumber_3,3);
         m_PlaySoundPool.loadSfx(R.drawable.voicenumber_4,4);
         m_PlaySoundPool.loadSfx(R.drawable.voicenumber_5,5);
         m_PlaySoundPool.loadSfx(R.drawable.voicenumber_6,6);
         m_PlaySoundPool.loadSfx(R.drawable.voicenumber_7,7);
         m_PlaySoundPool.loadSfx(R.drawable.voicenumber_8,8);
         m_PlaySoundPool.loadSfx(R.drawable.voicenumber_9,9); 
         m_Flg=false; 
	}  
		
	 /**
	  * Needs setContextActivity to have set the context, class and enum first. The previous screen
	  * stays cached in the group.
	  */
	 public static void changeActivity(){
		    SetBind_receivesms(null);
			Intent intent=new Intent(m_packageContext,m_nextCls).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			Window w=MainActivity.group.getLocalActivityManager().startActivity(m_enumNextActivity.toString(), intent);
			View view=w.getDecorView();				
			MainActivity.group.setContentView(view);		 
	 }
	 
	 
	 public static void changeActivity(Activity ac){
		    // Shortcut that records TabActive with a null handler, then switches to it.
		    setContextActivity(ac, enumActivity.Tab_Activity,TabActive.class,null); 			
      	    changeActivity();		    		   
	 }
	  
     //获取号码 
	 private static String getPhoneNumber(Context context){
		  TelephonyManager mTelephonyMgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE); 
		  String phone=mTelephonyMgr.getLine1Number();
		  if(phone==null)
			  return phone;
		  // Strips a leading "+86", so "+86" followed by a number returns only the number; other
		  // values are returned unchanged.
		  if(phone.regionMatches(0, "+86", 0, 3))
			  return phone.substring(3);
		  else
			  return phone;
	  }
	
	private static void openXml(Context context) {
			try {
				// The cache sits at a fixed path under /data/data/<package>/mmxml.xml.
				FileInputStream is = new FileInputStream("/data/data/"+DomXmlParse.sPackageName+"/mmxml.xml");
				DomXmlParse.load(is);
			} catch (Exception e) {
				e.printStackTrace();
			}
	}

	public static void SendBindMsg(String code){
    	if(m_sBind_receivesms!=null){
    		Message message = new Message(); 
		    // Message_Code with key "code". Dropped when no bind handler is registered.
		    message.what = Bind_receivesms.Message_Code;
		    Bundle bundle = new Bundle();
		    bundle.putString("code", code);
			message.setData(bundle);
			m_sBind_receivesms.sendMessage(message); 
    	} 
    }	
	
	/**
	 * Same as SendBindMsg but for the unbind screen, using Unbind_3.Message_Code and the same
	 * "code" key.
	 */
	public static void SendUnBindMsg(String code){
		if(m_sUnBind_receivesms!=null){
    		Message message = new Message(); 
		    message.what = Unbind_3.Message_Code;
		    Bundle bundle = new Bundle();
		    bundle.putString("code", code);
			message.setData(bundle);
			m_sUnBind_receivesms.sendMessage(message); 
    	}
		
	}
   
    public static void SetBind_receivesms(Bind_receivesms screen){
    }	
    
 	public static void setBind_receivesmsHandler(Handler handler){
		m_sBind_receivesms=handler;
	}
	
 	public static void setUnBind_receivesmsHandler(Handler handler){
 		m_sUnBind_receivesms=handler;
	}



  	/**
  	 * Reports false when there is no ConnectivityManager or no active network, or when that
  	 * network is not available. It does not look at LogicMsg's connection.
  	 */
  	public static boolean IsNetworkAvailable(Context aContext) 
	{
	    ConnectivityManager cm = (ConnectivityManager)
	    aContext.getSystemService(Context.CONNECTIVITY_SERVICE);        
	    if (cm == null)
	    {
	        return false;
	    }
	    else 
	    {
	        NetworkInfo ni = cm.getActiveNetworkInfo();
	        if (ni == null || !ni.isAvailable())
	        {
	            return false;
	        } 
	    }
	    return true;
	}
	
    public static void setLastTabActivity(enumTabActivity lastTabActivity){
    	m_lastTabActivity=lastTabActivity;
    }
    public static enumTabActivity getLastTabActivity(){
    	return m_lastTabActivity;
    }
    public static int getLastTabActivityValues(){
    	// Returns the ordinal; setLastTabActivity(int) maps it back, so the two round-trip.
    	return m_lastTabActivity.ordinal();
    }
    public static void setLastTabActivity(int tabindex){
    	// The index must lie between 0 and the enum's count minus one, or the array lookup throws.
    	m_lastTabActivity=enumTabActivity.values()[tabindex];
    }
    
    
    /**
     * Both failure paths show a dialog and return false.
     */
    public static boolean checkNetwork(Context aContext){
    	boolean flg=true;
    	//1.检查网络
		if ( !IsNetworkAvailable(aContext) ){
			//提示联网
			AlertDialog.Builder builder = new AlertDialog.Builder(aContext); 
			builder.setIcon(android.R.drawable.ic_dialog_info); 
			builder.setMessage("请检查网络，确认联网后重试"); 
			builder.setPositiveButton("确认", null); 
			builder.create().show(); 
			flg=false;
		}else if(!LogicMsg.bConnected){
			// Starts a connection, yet still returns false, so the user retries once it is up.
			LogicMsg.Connect();			
			//提示联网
			AlertDialog.Builder builder = new AlertDialog.Builder(aContext); 
			builder.setIcon(android.R.drawable.ic_dialog_info); 
			builder.setMessage("请检查网络，确认联网后重试 "); 
			builder.setPositiveButton("确认", null); 
			builder.create().show(); 
			flg=false;			
		}
		return flg;    	
    }
    
    public static String Network(String sourceStr){
    	 return null;
    }
    
    private static String usersafeguardQuestion;
    /**
     * Read by Bind_usersafeguard when it builds its question text.
     */
    public static void SetUsersafeguardQuestion(String Question){			 				
		    usersafeguardQuestion=Question;		    
	}	
	public static String GetUsersafeguardQuestion(){
		     return usersafeguardQuestion;
	}	
	
}
