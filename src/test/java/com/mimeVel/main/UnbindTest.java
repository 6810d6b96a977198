/*
 * Drives unbinding from the account's Unbind_2 screen through the security answer and SMS code to
 * the confirmation. A completed unbind must remove the account from memory, the list, the data
 * file and the server's keys. Every test binds alice and opens Unbind_2 with openUnbind, which
 * sets LayoutManage.OpAccount to pick the account the screens act on. The other tests cover back
 * from the code screen and each refusal, checking that the account is kept.
 */
package com.mimeVel.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.Window;

import com.mimeVel.logic.AccountInfos;

import org.junit.Test;

import java.nio.file.Files;

/** Unbinding, with the SMS code, and the refusals it rests on. */
public class UnbindTest extends AppTestBase {

	/** Unbind_2 for LayoutManage.OpAccount, started as Unbind_usersafeguard's back starts it. */
	private void openUnbind(String name) {
		start();
		LayoutManage.OpAccount = name;
		// Started under its enum name in main's local activity manager. Its window becomes main's
		// content, so later view lookups find it.
		Intent intent = new Intent(main, Unbind_2.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Window w = main.getLocalActivityManager().startActivity(enumActivity.Unbind_2.toString(), intent);
		main.setContentView(w.getDecorView());
	}

	@Test
	public void unbindingRemovesTheAccountFromTheListAndTheFile() throws Exception {
		bound("alice", 1001, "13812345678");
		openUnbind("alice");
		assertEquals("已绑定到手机: 138****5678", text(R.id.unbind_2_textView2));
		click(R.id.button2);
		waitScreen(Unbind_usersafeguard.class);
		assertEquals("你的小学叫什么名字?", text(R.id.question));
		type(R.id.editText1, "希望");
		click(R.id.button2);
		waitScreen(Unbind_3.class);
		assertEquals("解除绑定", text(R.id.textView1));
		// Hands the server's latest code to the app as an SMS would, then waits for the field to
		// show it.
		LayoutManage.SendUnBindMsg(server.latestCode());
		waitFor("the SMS code filled in", () -> text(R.id.editText1).equals(server.latestCode()));
		click(R.id.receivesmsbutton3);
		waitScreen(Unbind_4.class);
		assertEquals("亲朋帐号: alice已成功解除绑定", text(R.id.textView3));
		click(R.id.unbind_4_button1);
		waitScreen(TabActive.class);

		// alice must be gone everywhere. Welcome replaces the list because no account remains, and
		// the server no longer holds key 1001.
		assertNull(AccountInfos.GetItem("alice"));
		assertTrue(HomeGroupTab.group.getCurrentActivity() instanceof Welcome);
		assertFalse(new String(Files.readAllBytes(DATA_FILE.toPath()), "UTF-8").contains("alice"));
		assertFalse(server.holdsKey(1001));
	}

	@Test
	public void backFromTheCodeScreenReturnsToTheAnswerAndEndsItsCountdown() throws Exception {
		bound("alice", 1001, "13812345678");
		openUnbind("alice");
		click(R.id.button2);
		waitScreen(Unbind_usersafeguard.class);
		type(R.id.editText1, "希望");
		click(R.id.button2);
		waitScreen(Unbind_3.class);
		Activity codeScreen = screen();
		click(R.id.receivesmsbutton1);
		waitScreen(Unbind_usersafeguard.class);
		// Back must destroy Unbind_3 but keep Unbind_2 under its id, so a further back still
		// reaches it.
		assertNull(main.getLocalActivityManager().getActivity(enumActivity.Unbind_3.toString()));
		assertTrue(main.getLocalActivityManager().getActivity(enumActivity.Unbind_2.toString()) instanceof Unbind_2);
		assertStopped(codeScreen);
	}

	@Test
	public void wrongTokenAnswerOrCodeKeepTheAccount() {
		bound("alice", 1001, "13812345678");
		openUnbind("alice");
		// Swapping the stored key makes the app's token wrong, so the server refuses with the
		// wrong-token message. Restoring KEY1001 lets the same button go on.
		AccountInfos.GetItem("alice").setKey("KEY OF ANOTHER PHONE");
		click(R.id.button2);
		waitDialog("动态密码错误");
		AccountInfos.GetItem("alice").setKey("KEY1001");
		click(R.id.button2);
		waitScreen(Unbind_usersafeguard.class);
		type(R.id.editText1, "不对");
		click(R.id.button2);
		waitDialog("您输入的密保答案错误");
		type(R.id.editText1, "希望");
		click(R.id.button2);
		waitScreen(Unbind_3.class);
		// A wrong code leaves both the stored item and the server's key in place.
		submitWrongCode();
		assertNotNull(AccountInfos.GetItem("alice"));
		assertTrue(server.holdsKey(1001));
	}
}
