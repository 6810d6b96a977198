/*
 * Checks app start and what surrounds it: connection and time sync, the tab titles, the offline
 * screen, the web views, saving the data file and reading it back, back handling and the two entry
 * screens. Most tests call start() and then read the screen held by TabActive or by
 * HomeGroupTab.group. The saving tests compare the file's text with LayoutManage statics. One test
 * drops the server's clients to show that a lost connection is only renewed when an action needs
 * the server.
 */
package com.mimeVel.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.mimeVel.logic.AccountInfos;
import com.mimeVel.logic.LogicMsg;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;

/** Start, web views, saving, back, lost connection, home screens. */
public class StartTest extends AppTestBase {

	@Test
	public void startShowsTheTabsConnectedWithWelcomeWhenNoAccount() {
		start();
		assertTrue(LogicMsg.bConnected);
		// Start syncs with the server, so timeDiff ends as minus the server's clock offset, within
		// 2 seconds.
		assertEquals(-server.clockOffset(), LayoutManage.timeDiff, 2);
		TabActive tabs = (TabActive) screen();
		TabWidget widget = tabs.getTabWidget();
		StringBuilder titles = new StringBuilder();
		// Each title is followed by a space, so the four tabs give a string that ends in a space.
		for (int i = 0; i < widget.getTabCount(); i++)
			titles.append(((TextView) widget.getChildTabViewAt(i).findViewById(R.id.tab_item_tv)).getText()).append(' ');
		assertEquals("推荐 帐号 验证 设置 ", titles.toString());
		// With no account bound, the account tab is current and its group shows Welcome instead of
		// the list.
		assertEquals("帐号", tabs.getTabHost().getCurrentTabTag());
		assertTrue(HomeGroupTab.group.getCurrentActivity() instanceof Welcome);
	}

	@Test
	public void offlineWithNoAccountShowsTheNetworkScreen() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The network is removed before MainActivity is built, so start itself sees no connection.
		shadowOf(cm).setActiveNetworkInfo(null);
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(screen() instanceof Network);
	}

	@Test
	public void webViewsLoadTheirAddresses() {
		start();
		TabActive tabs = (TabActive) screen();
		WebView top = view(R.id.webView01);
		assertEquals(main.getString(R.string.title_web), shadowOf(top).getLastLoadedUrl());
		// The recommend tab's screen is looked up by its tab tag. Its web view uses the same id as
		// the top one.
		Activity recommand = tabs.getLocalActivityManager().getActivity("推荐");
		WebView page = recommand.findViewById(R.id.webView01);
		assertEquals(main.getString(R.string.recommand_web), shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void accountsTabAndTimeAreSavedAndComeBackAtTheNextStart() throws Exception {
		bound("alice", 1001, "13812345678");
		start();
		// Choosing alice and tab 3 before back lets the next start show that both were saved.
		LayoutManage.OpVerCodeAccount = "alice";
		((TabActive) screen()).getTabHost().setCurrentTab(3);
		((TabSet) ((TabActive) screen()).getCurrentActivity()).onBackPressed();
		String saved = new String(Files.readAllBytes(DATA_FILE.toPath()), "UTF-8");
		assertTrue(saved, saved.contains("TimeDiff=\"" + LayoutManage.timeDiff + "\""));

		// alice is removed from memory, so whatever is found after the next start must have been
		// read back from the file.
		AccountInfos.removeAccountItem("alice");
		LayoutManage.OpVerCodeAccount = "";
		start();
		assertEquals("KEY1001", AccountInfos.GetItem(1001).getKey());
		assertEquals("13812345678", AccountInfos.GetItem("alice").getBindPhone());
		assertEquals("alice", LayoutManage.OpVerCodeAccount);
		assertEquals("设置", ((TabActive) screen()).getTabHost().getCurrentTabTag());
	}

	@Test
	public void twoBackPressesWithinTwoSecondsLeaveTheTabsAndTheList() {
		bound("alice", 1001, "13812345678");
		start();
		TabActive tabs = (TabActive) screen();
		TabAccount list = (TabAccount) HomeGroupTab.group.getCurrentActivity();
		// Both the tab host and the account list need two back presses: the first leaves the
		// screen open, and the second, within two seconds, finishes it.
		for (Activity screen : new Activity[] { tabs, list }) {
			screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			assertFalse(screen.isFinishing());
			screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			assertTrue(screen.isFinishing());
		}
	}

	@Test
	public void backOnTheAccountGroupSavesAndMainBackStopsTheLogic() {
		bound("alice", 1001, "13812345678");
		start();
		// The file is deleted first, so its reappearance proves the group's back wrote it.
		DATA_FILE.delete();
		HomeGroupTab.group.onBackPressed();
		assertTrue(DATA_FILE.exists());

		start();
		// After main's back the logic must stop acting on server replies. An info request is sent,
		// and 300 ms later serverTime must still be 0.
		main.onBackPressed();
		assertTrue(main.isFinishing());
		LayoutManage.serverTime = 0;
		LogicMsg.GetServerInfo((byte) 0, 0, LogicMsg.version, (byte) 0);
		long end = System.currentTimeMillis() + 300;
		waitFor("a quiet moment", () -> System.currentTimeMillis() > end);
		assertEquals(0, LayoutManage.serverTime);
	}

	@Test
	public void lostConnectionIsRetriedByTheNextActionThatNeedsTheServer() {
		start();
		// Dropping the clients closes the app's connection. The submit that follows gets the
		// network dialog, here with a trailing space unlike the no-network one, and the app then
		// connects again.
		server.dropClients();
		waitFor("the lost connection", () -> !LogicMsg.bConnected);
		click(R.id.imageButton1);
		waitScreen(Bind_accountpassword.class);
		type(R.id.accountpasswordeditText1, "alice");
		type(R.id.accountpasswordeditText2, "alice123");
		click(R.id.accountpasswordbutton2);
		assertEquals("请检查网络，确认联网后重试 ", dialog());
		waitFor("the new connection", () -> LogicMsg.bConnected);
	}

	@Test
	public void homeAndMainScreensOpenTheTabsInTheGroup() {
		start();
		// Each entry screen's button must put TabActive into main's group under SecondActivity.
		// The earlier one is destroyed first, so the check sees a newly started one.
		for (Class<? extends Activity> cls : new Class[] { home.class, main.class }) {
			main.getLocalActivityManager().destroyActivity("SecondActivity", true);
			Activity first = Robolectric.buildActivity(cls).setup().get();
			first.findViewById(R.id.button11).performClick();
			assertTrue(main.getLocalActivityManager().getActivity("SecondActivity") instanceof TabActive);
			assertTrue(screen() instanceof TabActive);
		}
	}
}
