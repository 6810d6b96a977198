/*
 * Drives the account tab, the settings tab and the unbind screen as a user would: accounts are
 * seeded with bound, the app is started, rows are tapped, and the shown screen, texts and dialogs
 * are checked.
 */
package com.mimeVel.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The account list, the settings rows and the unbind list. */
public class AccountTabTest extends AppTestBase {

	/**
	 * Reads that key from every row; a row without it reads as the string null.
	 */
	private static List<String> rows(ListAdapter adapter, String key) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++)
			rows.add(String.valueOf(((Map<?, ?>) adapter.getItem(i)).get(key)));
		return rows;
	}

	/**
	 * Starts the app again and clicks the fourth tab, which holds the settings list.
	 */
	private void openSettings() {
		start();
		((TabActive) screen()).getTabWidget().getChildTabViewAt(3).performClick();
	}

	@Test
	public void accountListShowsTheNamesAndOpensTheCodeTabForOne() {
		bound("alice", 1001, "13812345678");
		bound("averyveryverylongname", 1002, "13912345678");
		start();
		TabAccount list = (TabAccount) HomeGroupTab.group.getCurrentActivity();
		List<String> names = rows(list.mSimpleAdapter, "ItemText");
		// The 21-character name is cut to its first 9 characters plus ..., giving averyvery...;
		// the short name stays whole.
		assertTrue(names.toString(), names.contains("alice") && names.contains("averyvery..."));
		// Taps by the index found in the adapter, so the test does not depend on the order the
		// accounts are listed in.
		tapRow(R.id.AccountlistView1, names.indexOf("alice"));
		TabActive tabs = (TabActive) screen();
		assertEquals("验证", tabs.getTabHost().getCurrentTabTag());
		assertEquals("alice", ((TextView) view(R.id.NametextView1)).getText().toString());

		start();
		click(R.id.textViewNA);
		waitScreen(Bind_accountpassword.class);
	}

	@Test
	public void fiveAccountsAreTheMostThatCanBeBound() {
		for (int i = 1; i <= 5; i++)
			bound("user" + i, 2000 + i, "1380000000" + i);
		start();
		click(R.id.textViewNA);
		// Both ways to add an account, the account tab's link and the first settings row, must
		// refuse at five and leave the tab screen shown.
		assertEquals("最多只能绑定5个账号", dialog());
		assertTrue(screen() instanceof TabActive);
		openSettings();
		tapRow(R.id.setlistView1, 0);
		assertEquals("最多只能绑定5个账号", dialog());
		assertTrue(screen() instanceof TabActive);
	}

	@Test
	public void settingsRowsOpenBindingUnbindingAndCalibration() {
		openSettings();
		TabSet set = (TabSet) ((TabActive) screen()).getCurrentActivity();
		ListAdapter adapter = ((android.widget.ListView) set.findViewById(R.id.setlistView1)).getAdapter();
		assertEquals("[增加帐号, 解除绑定,  校准时间]", rows(adapter, "ItemText").toString());
		Class<?>[] opened = { Bind_accountpassword.class, Unbind_1.class, Calibration_time.class };
		for (int row = 0; row < 3; row++) {
			// Reopened before each tap because every row leaves the tab screen.
			openSettings();
			tapRow(R.id.setlistView1, row);
			waitScreen(opened[row]);
		}
	}

	@Test
	public void unbindListShowsTheMaskedPhoneAndDaysAndPointsToTheWebsite() {
		bound("alice", 1001, "13812345678");
		openSettings();
		tapRow(R.id.setlistView1, 1);
		waitScreen(Unbind_1.class);
		assertEquals("alice", ((TextView) view(R.id.unbind_1_listitem_textView2)).getText().toString());
		// The phone's middle four digits are masked, 13812345678 becoming 138****5678, and an
		// account bound moments ago counts as one day.
		assertEquals("绑定到138****5678已有1天", ((TextView) view(R.id.textView1)).getText().toString());
		tapRow(R.id.unbind_1_listView1, 0);
		assertEquals("请登录星河官网（www.portal.example）自助服务页面解绑。", dialog());
		click(R.id.unbind_1_button1);
		waitScreen(TabActive.class);
	}
}
