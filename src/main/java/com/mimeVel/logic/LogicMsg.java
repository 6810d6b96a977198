/*
 * Bridges a native networking layer and the Android UI of a phone token app that binds game
 * accounts, stores their keys and checks them against a server. The native side calls the static
 * on*Ret and onConnect callbacks; each one packs its arguments into a Bundle and posts a Message
 * with one of the Message_* codes to sHandler. The handler's switch then updates AccountInfos,
 * saves them through DomXmlParse, or forwards UI messages to LayoutManage.sHandler. init must run
 * before Connect or ScanCodeConnectInfo, because every callback posts to sHandler. The scan-code
 * login relies on an order of calls: buffer the account, buffer the connection, connect, then log
 * in inside onConnect.
 */
package com.mimeVel.logic;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.mimeVel.main.LayoutManage;
import com.mimeVel.main.MainActivity;

import java.io.UnsupportedEncodingException;

public class LogicMsg {

    /**
     * Set once the first server time has arrived and every stored key has been sent for checking.
     * While it is true, later time updates only refresh the clock in LayoutManage.
     */
    public static boolean CheckUserFlg = false;
    /**
     * Mirrors the last connect state reported for the main connection (type 0) through the
     * Message_Server_Err case.
     */
    public static boolean bConnected = false;
    /**
     * Written by the login case. It is true when the returned phone code is longer than 5
     * characters and false otherwise.
     */
    public static boolean hasBind ;
    /**
     * Created by init and replaced on every call to init. All callbacks below post to it, so a
     * callback that arrives before init has no handler to post to.
     */
    private static Handler sHandler;

    /**
     * Host and port used by Connect for the main connection (type 0). Scan-code connections use
     * the address passed to ScanCodeConnectInfo instead.
     */
    private static final String IP = "token.server.example";
    private static final int port = 8666;
    /**
     * These codes only need to be distinct within sHandler's switch. UI messages go to
     * LayoutManage.sHandler with LayoutManage's own codes.
     */
    private static final int Message_Login = 201;
    private static final int Message_Bind = 202;
    private static final int Message_ServerTime = 204;
    private static final int Message_Verify = 205;
    private static final int Message_Server_Err = 206;
    private static final int Message_CheckUser = 207;
    private static final int Message_SafeGuard = 208;
    private static final int Message_version = 209;

    /**
     * Scan-code login buffers. ReadScanCodeAccountTakenInfo and ScanCodeConnectInfo fill them, and
     * onConnect reads them once a type-1 connection succeeds.
     */
    private static int nBuffPlatform;
    private static long lBuffFlag;
    private static String sBuffAccount;
    private static long lBuffUserDBID;
    private static int nBuffToken;
    /**
     * Client version. GetServerInfo sends it, and the Message_version case compares it with the
     * server's newversion.
     */
    public static int version = 2;
    /**
     * Prefix added to every log line sent through PhoneWriteLogToServer, so server logs show the
     * Android release.
     */
    public static String devVersion = "[Device:Android "+Build.VERSION.RELEASE+"]";
    /**
     * Update link from the last version reply. The upgrade button reads it when clicked, not when
     * the dialog is built.
     */
    public static String url;

    /**
     * The no-argument Handler binds to the Looper of the thread that calls init. handleMessage
     * therefore runs on that thread, which must be the UI thread for the dialogs, Toasts and
     * activity changes below.
     */
    public static void init()
    {
        sHandler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // On a successful login, the aError field carries the account's security
                    // question rather than an error.
                    case Message_Login:
                        Bundle data = msg.getData();
                        boolean aSuccess = data.getBoolean("aSuccess");
                        String apUserNickName = data.getString("apUserNickName");
                        String UserPhoneNum = data.getString("apUserPhoneCode");
                        int dbid = data.getInt("aUserDBID");
                        String error = data.getString("aError");
                        if(aSuccess){
                            LayoutManage.OpItem.setDBID(dbid);
                            LayoutManage.OpItem.setBindPhone(UserPhoneNum);
                            // For example, a 5-character code leaves hasBind false, while a
                            // 6-character code sets it true.
                            if(UserPhoneNum.length() > 5){
                                hasBind = true;
                            }else{
                                hasBind = false;
                            }
                            String Question = error;
                            // An empty question shows the message telling the user to apply for
                            // password protection on the website first. This also happens when
                            // onServerLoginRequestRet's charset conversion failed, since that
                            // leaves the text empty.
                            if(Question.equals("")){
                                Bundle dataErr = new Bundle();
                                dataErr.putString("Err","请先到示例官网申请密码保护");
                                Message lmsg = new Message();
                                lmsg.what = LayoutManage.Message_err;
                                lmsg.setData(dataErr);
                                LayoutManage.sHandler.sendMessage(lmsg);
                            }else{
                                LayoutManage.SetUsersafeguardQuestion(Question);
                                Message lmsg = new Message();
                                lmsg.what = LayoutManage.Message_Change_Activity;
                                LayoutManage.sHandler.sendMessage(lmsg);
                            }
                        }else{
                            Bundle dataErr = new Bundle();
                            dataErr.putString("Err",error);
                            Message lmsg = new Message();
                            lmsg.what = LayoutManage.Message_err;
                            lmsg.setData(dataErr);
                            LayoutManage.sHandler.sendMessage(lmsg);
                        }

                        break;
                    case Message_Bind:
                        Bundle data_Bind = msg.getData();
                        // Read with getInt because onBindRequestRet stores aBind with putInt. A
                        // getter of another type would not find the value and would return 0,
                        // which turns a bind into an unbind.
                        int aBind = data_Bind.getInt("aBind");
                        byte aRetFlag = data_Bind.getByte("aRetFlag");
                        int UserDBID = data_Bind.getInt("aUserDBID");
                        String UserKey = data_Bind.getString("UserKey");
                        String error_Bind = data_Bind.getString("aError");
                        // Flag 0 completes the request. aBind 1 stores the new account, and any
                        // other value removes LayoutManage.OpAccount. Both paths save the XML and
                        // then switch activity.
                        if(aRetFlag == 0){
                            if(aBind ==1 ){
                                LayoutManage.OpItem.setKey(UserKey);
                                // The bind time is stored as a string of milliseconds since the
                                // epoch.
                                long time = System.currentTimeMillis();
                                LayoutManage.OpItem.setBindTime(Long.toString(time));
                                // Copies OpItem into the list. Its DBID and phone come from the
                                // earlier login case, and its key and time come from the two lines
                                // above, so that order must hold.
                                AccountInfos.addAccountItem(LayoutManage.OpItem.getAccountName(),0,0, LayoutManage.OpItem.getBindTime(), LayoutManage.OpItem.getBindPhone(), LayoutManage.OpItem.getKey(), LayoutManage.OpItem.getDBID());
                                DomXmlParse.saveXml();
                                String bindUserID = String.format("Bind a account: userID=%d ",UserDBID);
                                PhoneWriteLogToServer(devVersion + bindUserID);
                            }else{
                                AccountInfos.removeAccountItem(LayoutManage.OpAccount);
                                DomXmlParse.saveXml();
                            }
                            Message lmsg = new Message();
                            lmsg.what = LayoutManage.Message_Change_Activity;
                            LayoutManage.sHandler.sendMessage(lmsg);
                        }else if(2 == aRetFlag){
                            if(aBind == 1 ){
                                Message lmsg = new Message();
                                lmsg.what = LayoutManage.Message_Change_Activity_ReceiveSms;
                                LayoutManage.sHandler.sendMessage(lmsg);
                            }
                        }else if(3 == aRetFlag){
                            String Question = error_Bind;
                            if(Question.equals("")){
                                Bundle dataErr = new Bundle();
                                dataErr.putString("Err","请先到示例官网申请密码保护");
                                Message lmsg = new Message();
                                lmsg.what = LayoutManage.Message_err;
                                lmsg.setData(dataErr);
                                LayoutManage.sHandler.sendMessage(lmsg);
                            }else{
                                LayoutManage.SetUsersafeguardQuestion(Question);
                                Message lmsg = new Message();
                                lmsg.what = LayoutManage.Message_Change_Activity;
                                LayoutManage.sHandler.sendMessage(lmsg);
                            }
                        }else{
                            Bundle dataErr = new Bundle();
                            dataErr.putString("Err",error_Bind);
                            Message lmsg = new Message();
                            lmsg.what = LayoutManage.Message_err;
                            lmsg.setData(dataErr);
                            LayoutManage.sHandler.sendMessage(lmsg);
                        }
                        break;

                    case Message_ServerTime: {
                        Bundle data_Time = msg.getData();
                        long servertime = data_Time.getLong("ServerTime");
                        long timeDiff = data_Time.getLong("TimeDiff");
                        LayoutManage.setServerTime(servertime, timeDiff);
                        if(!CheckUserFlg){
                            // Requests server info with flag 1 and the client version.
                            // onGetServerInfoRet sends a reply whose flag is 1 to the version
                            // check.
                            GetServerInfo((byte) 1, 0, version, (byte) 0);
                            // validate the key of every stored account once against the server
                            for(AccountItem item : AccountInfos.GetItemList()){
                                // Derives each account's current token from its key, DBID and the
                                // time difference, truncating the difference and the result to
                                // int, then asks the server to check it. The replies arrive as
                                // Message_CheckUser.
                                int key = (int) GetTaken(item.getKey(), item.getDBID(), (int) LayoutManage.timeDiff);
                                CheckUserKey(item.getDBID(), key);
                            }
                            // Set after the loop so that later time updates skip both the version
                            // request and the key checks.
                            CheckUserFlg = true;
                        }
                    }
                    break;

                    case Message_Verify: {
                        Bundle data_Verify = msg.getData();
                        byte aRetFlag_Verify = data_Verify.getByte("aRetFlag");
                        String error_Verify = data_Verify.getString("aError");
                        // Any non-zero flag shows the server's converted error text. Flag 0
                        // produces no UI change.
                        if(aRetFlag_Verify != 0){
                            Bundle dataErr = new Bundle();
                            dataErr.putString("Err",error_Verify);
                            Message lmsg = new Message();
                            lmsg.what = LayoutManage.Message_err;
                            lmsg.setData(dataErr);
                            LayoutManage.sHandler.sendMessage(lmsg);
                        }
                    }
                    break;

                    case Message_Server_Err:
                        Bundle data_Err = msg.getData();
                        boolean aConnected = data_Err.getBoolean("aConnected");
                        bConnected = aConnected;
                        // A lost main connection stops the native client. bConnected already
                        // records the state.
                        if(!aConnected){
                            Stop();
                        }
                        break;

                    case Message_CheckUser:
                        Bundle json = msg.getData();
                        byte bRetFlag = json.getByte("bRetFlag");
                        int lUserDBID = json.getInt("lUserDBID");
                        // Flag 0 is handled as the account now being bound to another phone, as
                        // the toast text says. The account is logged, removed and saved.
                        if(bRetFlag == 0)
                        {
                            AccountItem item = AccountInfos.GetItem(lUserDBID);
                            // If the account was already removed, GetItem returns null and the
                            // reply is ignored, so duplicate replies do nothing.
                            if(item!=null)
                            {
                                String bindUserID = String.format("Unbind a account: userID=%d ", item.getDBID());
                                PhoneWriteLogToServer(devVersion+bindUserID);
                                AccountInfos.removeAccountItem(lUserDBID);
                                DomXmlParse.saveXml();

                                Activity ac = MainActivity.group.getCurrentActivity();
                                if(ac != null){
                                    // Switches activity at most once per set m_Flg, then clears
                                    // it.
                                    if(LayoutManage.m_Flg){
                                        LayoutManage.changeActivity(ac);
                                        LayoutManage.m_Flg = false;
                                    }
                                    String tips = String.format("%s已绑定到另一手机令牌", item.getAccountName());
                                    Toast.makeText(ac,tips, Toast.LENGTH_SHORT).show();
                                    // Refreshes the account list only when that activity exists,
                                    // passing the removed name.
                                    if(LayoutManage.m_accountActivity != null)
                                    LayoutManage.m_accountActivity.UpdateAccountList(item.getAccountName());
                                }
                            }
                        }
                        break;
                    case Message_SafeGuard: {

                        Bundle data_SafeGuard = msg.getData();
                        byte aRetFlag_SafeGuard = data_SafeGuard.getByte("aRetFlag");
                        int UserDBID_SafeGuard = data_SafeGuard.getInt("aUserDBID");
                        byte aBind_SafeGuard = data_SafeGuard.getByte("aBind");
                        if (aRetFlag_SafeGuard == 0) {
                            // A passed answer is forwarded when binding, or when the unbind
                            // security-question screen is active. Otherwise a flag of 0 is
                            // dropped.
                            if (aBind_SafeGuard == 1 || LayoutManage.IsUnbind_usersafeguardActivity()) {
                                Message lmsg = new Message();
                                lmsg.what = LayoutManage.Message_SafeGuard;
                                Bundle dataLay = new Bundle();
                                // The key is lowercase "abind", so LayoutManage must read that
                                // exact key.
                                dataLay.putByte("abind",aBind_SafeGuard);
                                lmsg.setData(dataLay);
                                LayoutManage.sHandler.sendMessage(lmsg);
                            }
                        } else {
                            Bundle dataErr = new Bundle();
                            // Any non-zero flag shows a fixed wrong-answer message. The server
                            // sends no text for this case.
                            dataErr.putString("Err", "您输入的密保答案错误");
                            Message lmsg = new Message();
                            lmsg.what = LayoutManage.Message_err;
                            lmsg.setData(dataErr);
                            LayoutManage.sHandler.sendMessage(lmsg);
                        }
                    }
                    break;
                    case Message_version:
                    {
                        Bundle data_Version = msg.getData();
                        int newversion = data_Version.getInt("newversion");
                        url = data_Version.getString("url");
                        Activity ac = MainActivity.group.getCurrentActivity();
                        // With version 2, a newversion of 3 and a non-empty url shows the dialog.
                        // A newversion of 2 or an empty url shows nothing, and so does the lack of
                        // a current activity.
                        if(newversion>version&&!url.equals("")&&ac!=null)
                        {
                            AlertDialog.Builder builder = new AlertDialog.Builder(ac);
                            //设置Icon
                            builder.setIcon(android.R.drawable.ic_dialog_info);
                            builder.setTitle("示例手机令牌");
                            builder.setMessage("检查到有新版本 立即体验吧！");
                            // The dialog cannot be dismissed with Back, so the user must pick a
                            // button. The negative button only closes it.
                            builder.setCancelable(false);
                            builder.setNegativeButton("取消",new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                }
                            });
                            builder.setPositiveButton("立即升级",new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    // Opens whatever url holds at click time. A version reply that
                                    // arrives before the click changes the target.
                                    Intent i = new Intent(Intent.ACTION_VIEW);
                                    i.setData(Uri.parse(url));
                                    // Looks up the current activity again, because the one used to
                                    // build the dialog may no longer be current.
                                    Activity ac = MainActivity.group.getCurrentActivity();
                                    if(ac != null){
                                        ac.startActivity(i);
                                    }
                                }
                            });
                            builder.create().show();
                        }
                    }break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Buffers the scanned account, DBID and token. Call this before ScanCodeConnectInfo, because a
     * successful type-1 connect logs in with these values.
     */
    public static void ReadScanCodeAccountTakenInfo(String sAccount, int lUserDBID, int nToken) {
        Log.d("qpsafeUI","ReadScanCodeAccountTakenInfo:");
        Log.d("qpsafeUI","lUserDBID:"+lUserDBID);
        sBuffAccount = sAccount;
        lBuffUserDBID = lUserDBID;
        nBuffToken = nToken;
    }

    /**
     * Buffers platform and flag, then opens a type-1 connection to the scanned address. The login
     * happens later, in onConnect.
     */
    public static void ScanCodeConnectInfo(int nPlatform, long lFlag, String sAddress, int nPort) {

        nBuffPlatform = nPlatform;
        lBuffFlag = lFlag;
        Run(sAddress,nPort,1);
    }

    /**
     * nType 0 is the main connection, reported through the handler. Any other type is the
     * scan-code connection, which logs in directly with the buffered values on success and only
     * logs a failure.
     */
    public static void onConnect(boolean aConnected,int nType)
    {
        if(nType==0){
            Message msg = new Message();
            Bundle data = new Bundle();
            data.putBoolean("aConnected",aConnected);
            msg.what = Message_Server_Err;
            msg.setData(data);
            sHandler.sendMessage(msg);
            System.out.println(aConnected);
        }
        else{
            if(aConnected){
                Log.d("qpsafeUI","ScanCodeLogin onConnect OK~~!!!");
                Log.d("qpsafeUI","lBuffFlag:"+lBuffFlag);
                Log.d("qpsafeUI","lBuffUserDBID:"+lBuffUserDBID);
                ScanCodeLogin(nBuffPlatform,lBuffFlag,lBuffUserDBID,sBuffAccount,nBuffToken);
                Log.d("qpsafeUI","LogicMsg.ScanCodeLogin End~~!!!");
            }
            else{
                Log.d("qpsafeUI","ScanCodeLogin onConnect Fail~~Why???");
            }
        }
    }

    /**
     * Forwards the time to the handler unchanged. onGetServerInfoRet instead computes the
     * difference itself.
     */
    public static void onUpdateTime(long aServerTime,long aTimeDiff)
    {
            Message msg = new Message();
            Bundle data = new Bundle();
            data.putLong("ServerTime",aServerTime);
            data.putLong("TimeDiff",aTimeDiff);
            msg.what = Message_ServerTime;
            msg.setData (data);
        sHandler.sendMessage(msg);
    }

    public static void onServerLoginRequestRet(boolean aSuccess,int aUserDBID,String apUserNickName,String apUserPhoneCode,String aError){

        Log.d("qpsafeUI","UserName:"+apUserNickName);
            Message msg = new Message();
            Bundle data = new Bundle();
        try{
            // A new Bundle is empty, so these four values are always stored.
            if(data.isEmpty()){
                data.putBoolean("aSuccess",aSuccess);
                data.putString("apUserNickName",apUserNickName);
                data.putString("apUserPhoneCode",apUserPhoneCode);
                data.putInt("aUserDBID",aUserDBID);
            }
        }catch(ArrayIndexOutOfBoundsException NFE){
            data.clear();
            return;
        }
        // Stays empty when the conversion throws, and the handler then treats it as having no
        // question or error text.
        String utf8Err = "";
        try{
            ChangeCharset x = new ChangeCharset();
            utf8Err = x.toUTF_8(aError);
        }catch(UnsupportedEncodingException e){
            System.out.println("格式错误");
        }
        data.putString("aError",utf8Err);
        msg.what = Message_Login;
            msg.setData (data);
        sHandler.sendMessage(msg);

    }

    /**
     * Stores aBind with putByte, unlike onBindRequestRet. The verify case reads only the flag and
     * error.
     */
    public static void onVerifyMessageRequestRet(byte aBind ,byte aRetFlag,int aUserDBID,String aError){
            Message msg = new Message();
            Bundle data = new Bundle();
            data.putByte("aBind",aBind);
            data.putByte("aRetFlag",aRetFlag);
            data.putInt("aUserDBID",aUserDBID);
        String utf8Err = "";
        try{
            ChangeCharset x = new ChangeCharset();
            utf8Err = x.toUTF_8(aError);
        }catch(UnsupportedEncodingException e){
            System.out.println("格式错误");
        }
        data.putString("aError",utf8Err);
        msg.what = Message_Verify;
            msg.setData (data);
        sHandler.sendMessage(msg);

    }

    public static void onBindRequestRet(byte aBind, byte aRetFlag,int aUserDBID,String apUserKey,String aError){

        Message msg = new Message();
        Bundle data = new Bundle();
        try{
            if(data.isEmpty()){
                // Stored as int; the Message_Bind case reads it with getInt, so these two must
                // stay matched.
                data.putInt("aBind",aBind);
                data.putByte("aRetFlag",aRetFlag);
                data.putInt("aUserDBID",aUserDBID);
            }
        }catch(ArrayIndexOutOfBoundsException NFE){
            data.clear();
            return;
        }
        String utf8Err = "";
        try{
            ChangeCharset x = new ChangeCharset();
            utf8Err = x.toUTF_8(aError);
        }catch(UnsupportedEncodingException e){
            System.out.println("格式错误");
        }
        data.putString("aError",utf8Err);
        // The key is used only when the handler sees flag 0 with aBind 1.
        data.putString("UserKey",apUserKey);
        msg.what = Message_Bind;
        msg.setData (data);
        sHandler.sendMessage(msg);
    }

    public static void onCheckUserKeyRet(byte bRetFlag, int lUserDBID)
    {
        Message msg = new Message();
        Bundle data = new Bundle();
        data.putByte("bRetFlag",bRetFlag);
        data.putInt("lUserDBID", lUserDBID);
        msg.what = Message_CheckUser;
        msg.setData (data);
        sHandler.sendMessage(msg);
    }
    /**
     * Flag 1 is a version reply. Any other flag is a time reply, whose difference is computed from
     * the local clock.
     */
    public static void onGetServerInfoRet(byte flag, int userDBID, long serverTime, int version, String url)
    {
        if(flag == 1)
        {
            Message msg = new Message();
            Bundle data = new Bundle();
            data.putInt("newversion",version);
            data.putString("url",url);
            msg.what = Message_version;
            msg.setData (data);
            sHandler.sendMessage(msg);
        }
        else
        {
            // In seconds: with a local time of 1000 and a server time of 990, the difference is
            // 10. The value is positive when the local clock runs ahead.
            long diffTime = System.currentTimeMillis()/1000-serverTime;
            Message msg = new Message();
            Bundle data = new Bundle();
            data.putLong("ServerTime",serverTime);
            data.putLong("TimeDiff",diffTime);
            msg.what = Message_ServerTime;
            msg.setData (data);
            sHandler.sendMessage(msg);
        }
    }

    public static void onCheckUserSafeGuardRet(byte aBind,byte aRetFlag,int aUserDBID){
        Message msg = new Message();
        Bundle data = new Bundle();
        data.putByte("aBind",aBind);
        data.putByte("aRetFlag",aRetFlag);
        data.putInt("aUserDBID",aUserDBID);
        msg.what = Message_SafeGuard;
        msg.setData (data);
        sHandler.sendMessage(msg);
    }

    /**
     * Opens the main connection (type 0). The result arrives through onConnect.
     */
    public static  void Connect(){
        System.out.println("连接到..."+IP);
        Run(IP,port,0);
    }

    /**
     * Native methods bound through JNI. The request methods report their results through the
     * matching on*Ret callbacks above.
     */
    public static native void CheckUserKey(int nUserDBID, int nKey);
    public static native void GetServerInfo(byte flag, int userDBID, int clientVersion, byte isCheckNew);
    public static native void CheckUserSafeGuard(byte aBind, int nUserDBID, String sAnswer);
    public static native long GetTaken(String sKey, long lUserDBID, int nTimeDiff);
    public static native void LoginToServer(String sAccount,String sPassword,int nPlatform,int nType);
    public static native void ScanCodeLogin(int nPlatform,long lFlag,long lUserDBID,String sAccount,int nToken);
    public static native void BingdingRequest(byte aBinding,String pUserAccount,String pUserPW,String pPhoneVerifyCode,int nType,int nRate);
    public static native void VerifyMessage(byte aBinding,String pUserAccount,String pUserPW,String pUserDisplayName,int nType,int nRate,int nClientTakenTimeDiff);
    /**
     * Its int return is not used by Connect or ScanCodeConnectInfo.
     */
    public static native int Run(String IP,int port,int nType);
    public static native void Stop();
    public static native void PhoneWriteLogToServer(String aFireCMD);
    public static native String Encrypt(String pSource);
    public static native void PhoneGetVerifyCode(byte aBinding,int nUserDBID,String sPhone);
    public static void onPhoneGetVerifyCodeRet(byte aBind,byte aRetFlag,int aUserDBID){
    }
}
