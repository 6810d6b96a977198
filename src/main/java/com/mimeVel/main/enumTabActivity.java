package com.mimeVel.main;

/**
 * A separate type from enumActivity, although both have Tab_verificationcode.
 */
enum enumTabActivity
{

	Tab_Recommand,        // TAB界面一
	Tab_Account,          // TAB界面二
	Tab_Set,              // TAB界面三
	Tab_verificationcode, //验证码
};
