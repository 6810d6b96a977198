/*
 * Drives binding through the screens, from account and password through the security question to
 * an SMS or voice code. It then checks what binding leaves behind: the list row, the stored item,
 * the key the server holds and the saved data file. Every test that gets past the password goes
 * through login() and then answer(), so the bind button, the account-password screen and the
 * question screen always come in that order. The other tests feed empty, malformed or refused
 * input and assert the dialog each step shows and which screen stays current.
 */
package com.mimeVel.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.Button;

import com.mimeVel.logic.AccountInfos;
import com.mimeVel.logic.AccountItem;

import org.junit.Test;

import java.nio.file.Files;
import java.util.Map;

/** Binding, with the SMS and voice codes, and the errors it rests on. */
public class BindTest extends AppTestBase {

	/**
	 * Starts the app and reaches the account-password screen before typing. It submits without
	 * waiting, so each caller decides whether a dialog or the next screen should follow; that is
	 * why the empty-input test can pass two empty strings.
	 */
	private void login(String account, String password) {
		start();
		click(R.id.imageButton1);
		waitScreen(Bind_accountpassword.class);
		type(R.id.accountpasswordeditText1, account);
		type(R.id.accountpasswordeditText2, password);
		click(R.id.accountpasswordbutton2);
	}

	/**
	 * Waits for the question screen first, because the login reply comes back asynchronously. The
	 * asserted question is the one the server gave for this account, so a mismatch means the wrong
	 * account got through.
	 */
	private void answer(String question, String answer) {
		waitScreen(Bind_usersafeguard.class);
		assertEquals(question, text(R.id.question));
		type(R.id.editText1, answer);
		click(R.id.button2);
	}

	@Test
	public void bindingAnAccountWhosePhoneTheServerKnows() throws Exception {
		login("alice", "alice123");
		answer("你的小学叫什么名字?", "希望");
		waitScreen(Bind_send_sms.class);
		// The bound phone is shown masked: 13812345678 keeps its first three and last four digits,
		// giving 138****5678.
		assertEquals("已绑定到手机: 138****5678", text(R.id.unbind_2_textView2));
		click(R.id.button2);
		waitScreen(Bind_receivesms.class);
		// Hands the server's most recent code to the app as an incoming SMS would. The fill is not
		// immediate, so the test waits until the code field shows that code.
		LayoutManage.SendBindMsg(server.latestCode());
		waitFor("the SMS code filled in", () -> text(R.id.editText1).equals(server.latestCode()));
		click(R.id.receivesmsbutton3);
		waitScreen(Bind_success.class);
		click(R.id.bindingsuccessbutton1);

		assertTrue(screen() instanceof TabActive);
		// The account tab is hosted by HomeGroupTab.group, so the list is that group's current
		// child, not the top screen.
		TabAccount list = (TabAccount) HomeGroupTab.group.getCurrentActivity();
		assertEquals("alice", ((Map<?, ?>) list.mSimpleAdapter.getItem(0)).get("ItemText"));
		AccountItem item = AccountInfos.GetItem(1001);
		assertTrue(server.holdsKey(1001));
		// The data file must hold the item as one self-closing element: bindTime and key come from
		// the stored item, the phone is unmasked and DBID is the server's account id.
		String saved = new String(Files.readAllBytes(DATA_FILE.toPath()), "UTF-8");
		assertTrue(saved, saved.contains("<accountItem accountName=\"alice\" bindTime=\"" + item.getBindTime()
				+ "\" bindPhone=\"13812345678\" key=\"" + item.getKey() + "\" icon=\"0\" DBID=\"1001\" />"));
	}

	@Test
	public void bindingAnAccountWithoutPhoneTakesANumberAndAVoiceCode() {
		login("bob", "bob123");
		answer("你的生日是哪天?", "0101");
		// An account whose login reply carried no phone reaches the number screen instead of the
		// send-SMS screen.
		waitScreen(Bind_phonenumbers.class);
		type(R.id.phonenumbers_editText1, "13912345678");
		click(R.id.phonenumbersbutton2);
		waitScreen(Bind_receivesms.class);
		Button resend = view(R.id.receivesmsbutton2);
		// The resend button starts disabled at 180. Waiting for 179 proves the countdown actually
		// ticks rather than being drawn only once.
		assertEquals("重发验证码 180", resend.getText().toString());
		assertFalse(resend.isEnabled());
		waitFor("the countdown", () -> resend.getText().toString().equals("重发验证码 179"));

		// The SMS code is kept so the test can tell when the call has produced a new code. The
		// first tap asks for a call; a second tap shows a different, waiting message.
		String smsCode = server.latestCode();
		screen().findViewById(R.id.imageButton1).performClick();
		assertEquals("呼叫成功，请保持电话畅通。", dialog());
		waitFor("the voice code", () -> !server.latestCode().equals(smsCode));
		screen().findViewById(R.id.imageButton1).performClick();
		assertEquals("正在为您提供“手机接听验证码”，请稍候。", dialog());
		// The voice code replaced the SMS code on the server, so only the newer one binds. The
		// typed number 13912345678 then becomes bob's bound phone.
		type(R.id.editText1, server.latestCode());
		click(R.id.receivesmsbutton3);
		waitScreen(Bind_success.class);
		assertEquals("13912345678", AccountInfos.GetItem("bob").getBindPhone());
	}

	@Test
	public void emptyAndMalformedEntriesAreAskedForAgainAndBackEndsTheCountdown() throws Exception {
		// Each empty field is caught on the client in turn: account, then password, then answer,
		// then phone.
		login("", "");
		assertEquals("请输入账号", dialog());
		type(R.id.accountpasswordeditText1, "grace");
		click(R.id.accountpasswordbutton2);
		assertEquals("请输入密码", dialog());
		type(R.id.accountpasswordeditText2, "grace123");
		click(R.id.accountpasswordbutton2);
		answer("你的老家在哪里?", "");
		assertEquals("请输入密保答案", dialog());
		type(R.id.editText1, "江南");
		click(R.id.button2);
		waitScreen(Bind_phonenumbers.class);
		click(R.id.phonenumbersbutton2);
		assertEquals("请输入手机号", dialog());
		// 1391234567 has only ten digits and 23912345678 starts with 2. Both are refused, and the
		// number screen stays current.
		for (String bad : new String[] { "1391234567", "23912345678" }) {
			type(R.id.phonenumbers_editText1, bad);
			click(R.id.phonenumbersbutton2);
			assertEquals("您的手机号不正确，请重填！", dialog());
			assertTrue(screen() instanceof Bind_phonenumbers);
		}
		type(R.id.phonenumbers_editText1, "13912345670");
		click(R.id.phonenumbersbutton2);
		waitScreen(Bind_receivesms.class);
		// Submitting with no code typed asks for the code again.
		click(R.id.receivesmsbutton3);
		assertEquals("请重新输入验证码", dialog());
		// Kept before going back, so afterwards the test can check this very instance was stopped.
		Activity codeScreen = screen();
		click(R.id.receivesmsbutton1);
		waitScreen(Bind_phonenumbers.class);
		// Back must remove the code screen from main's local activity manager, not merely hide it.
		assertNull(main.getLocalActivityManager().getActivity(enumActivity.Bind_receivesms.toString()));
		assertStopped(codeScreen);
	}

	@Test
	public void theServersRefusalsAreShown() {
		// Each refusal comes from the server, so waitDialog is used rather than dialog(). The
		// refusals are a wrong password, an account sent to set up password protection first, and
		// a wrong answer; each leaves its own screen current.
		login("alice", "wrong");
		waitDialog("密码错误");
		login("carol", "carol123");
		waitDialog("请先到示例官网申请密码保护");
		assertTrue(screen() instanceof Bind_accountpassword);
		login("alice", "alice123");
		answer("你的小学叫什么名字?", "不对");
		waitDialog("您输入的密保答案错误");
		assertTrue(screen() instanceof Bind_usersafeguard);
		type(R.id.editText1, "希望");
		click(R.id.button2);
		waitScreen(Bind_send_sms.class);
		click(R.id.button2);
		waitScreen(Bind_receivesms.class);
		// A wrong code must leave no item stored for alice.
		submitWrongCode();
		assertNull(AccountInfos.GetItem("alice"));
	}

	@Test
	public void noNetworkStopsTheLogin() {
		start();
		click(R.id.imageButton1);
		waitScreen(Bind_accountpassword.class);
		// The network is removed only after the screen is reached, so it is the check made on
		// submit that shows the dialog and keeps the screen.
		shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		type(R.id.accountpasswordeditText1, "alice");
		type(R.id.accountpasswordeditText2, "alice123");
		click(R.id.accountpasswordbutton2);
		assertEquals("请检查网络，确认联网后重试", dialog());
		assertTrue(screen() instanceof Bind_accountpassword);
	}
}
