package com.mimeVel.main;

/**
 * The toString() names serve as LocalActivityManager ids, so renaming a constant changes its id.
 */
enum enumActivity
{ 
	Welcome,   		      //欢迎界面
	Tab_Activity,         //TAB主界面
	Tab_verificationcode, //TAB动态密码界面
	
	Bind_accountpassword, //第三方账号密码输入
	Bind_usersafeguard, //用户密保问题输入
	Bind_phonenumbers,    //绑定手机界面1
	Bind_sendsms,         //绑定手机界面2
	Bind_receivesms,      //绑定手机界面3
	Bind_success,         //绑定成功
	
	
	Unbind_1,
	Unbind_usersafeguard,		// 解除绑定密保答案认证界面	  
	Unbind_2,
	Unbind_3,
	Unbind_4,
	
	Calibration_time, //校正时间
};
