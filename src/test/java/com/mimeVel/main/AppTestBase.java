/*
 * Base for tests that run the whole app. Before each test freshStart empties the saved file and
 * the account list; start then launches MainActivity and blocks until the server's first time
 * reply. The server sits in a static field shared by every test, while controller and main belong
 * to the current one. The helpers find shown views through the group's nested windows, act on
 * them, then run the main looper so queued work takes effect.
 */
package com.mimeVel.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.mimeVel.logic.AccountInfos;
import com.mimeVel.logic.AccountItem;
import com.mimeVel.logic.LogicMsg;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.function.BooleanSupplier;

import server.TokenServer;

/**
 * Runs the app as a user does: MainActivity in Robolectric, the token server stand-in on
 * 127.0.0.1:8666 (the library's QPSECURE_HOST), and mmxml.xml where the app keeps it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected static final File DATA_FILE = new File("/data/data/com.mimeVel.main/mmxml.xml");
	/**
	 * Started once and kept for the whole run, since port 8666 can be bound only once in the
	 * process.
	 */
	protected static TokenServer server;

	protected ActivityController<MainActivity> controller;
	protected MainActivity main;

	@Before
	public void freshStart() throws Exception {
		if (server == null)
			server = TokenServer.start(8666, "stubs/server/accounts.tsv");
		server.setNewestVersion(LogicMsg.version);
		DATA_FILE.getParentFile().mkdirs();
		// Clearing both the file and the in-memory list keeps any test from seeing another's
		// accounts; the list is copied because removal changes it while it is walked.
		DATA_FILE.delete();
		for (AccountItem item : new ArrayList<AccountItem>(AccountInfos.GetItemList()))
			AccountInfos.removeAccountItem(item.getAccountName());
	}

	@After
	public void stopLogic() {
		if (main != null)
			LogicMsg.Stop();
	}

	/** An account bound earlier: in the app's store and its key held by the server. */
	protected static void bound(String name, int dbid, String phone) {
		// dbid 1001 gives key KEY1001, and the same key goes to the app's store and to the server;
		// the bind time is now.
		String key = "KEY" + dbid;
		AccountInfos.addAccountItem(name, 0, 0, Long.toString(System.currentTimeMillis()), phone, key, dbid);
		server.holdKey(dbid, key);
	}

	/** Starts MainActivity and waits for the server's first time reply. */
	protected MainActivity start() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		waitFor("the server's time", () -> LogicMsg.CheckUserFlg);
		return main;
	}

	/**
	 * Runs the main looper's queued tasks, checks the condition, then sleeps 10 ms so work from
	 * other threads gets its turn; fails after about 5 seconds.
	 */
	protected static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 5000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				fail("waited in vain for " + what);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** The screen MainActivity's group shows. */
	protected Activity screen() {
		return main.getLocalActivityManager().getCurrentActivity();
	}

	protected void waitScreen(Class<?> cls) {
		waitFor(cls.getSimpleName(), () -> cls.isInstance(screen()));
	}

	/** The shown view with this id, wherever it stands in the group's nested windows. */
	@SuppressWarnings("unchecked")
	protected <T extends View> T view(int id) {
		T found = (T) find(main.getWindow().getDecorView(), id);
		if (found == null)
			fail("no shown view " + main.getResources().getResourceEntryName(id));
		return found;
	}

	/**
	 * Depth-first in child order, returning the first match; a view that is not VISIBLE hides its
	 * whole subtree.
	 */
	private static View find(View v, int id) {
		if (v.getVisibility() != View.VISIBLE)
			return null;
		if (v.getId() == id)
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), id);
				if (found != null)
					return found;
			}
		return null;
	}

	protected String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	protected void click(int id) {
		view(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected void type(int id, String text) {
		((EditText) view(id)).setText(text);
	}

	protected void tapRow(int listId, int position) {
		ListView list = view(listId);
		// populateItems makes the list build its row views, so getChildAt has a row to pass; the
		// position doubles as the row id.
		shadowOf(list).populateItems();
		list.performItemClick(list.getChildAt(position), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** On a receive-SMS screen: a code other than the one the server sent, and its refusal. */
	protected void submitWrongCode() {
		// Picks a code sure to differ from the server's: 100001 when the server sent 100000, else
		// 100000.
		type(R.id.editText1, "100000".equals(server.latestCode()) ? "100001" : "100000");
		click(R.id.receivesmsbutton3);
		waitDialog("验证码错误");
	}

	protected static String dialog() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// The message of the latest dialog, even one already dismissed; null when none was ever
		// shown.
		return d == null ? null : String.valueOf(shadowOf(d).getMessage());
	}

	protected static void waitDialog(String message) {
		waitFor("dialog " + message, () -> message.equals(dialog()));
	}

	protected static void assertToast(String text) {
		assertEquals(text, ShadowToast.getTextOfLatestToast());
	}

	protected static Object field(Object owner, String name) throws Exception {
		// getDeclaredField looks only at the object's own class, so a field declared in a
		// superclass is not found.
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	/** Fails unless the screen's countdown timer has been cancelled. */
	protected static void assertStopped(Activity screen) throws Exception {
		try {
			((Timer) field(screen, "timer")).schedule(new TimerTask() { public void run() {} }, 60000);
			fail("the countdown of " + screen.getClass().getSimpleName() + " still runs");
		} catch (IllegalStateException cancelled) {
		}
	}

	/** A preview frame (NV21) whose luminance shows the QR code of text on white. */
	protected static byte[] frame(String text, int width, int height) throws Exception {
		int side = Math.min(width, height);
		BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
		// NV21 holds width*height luminance bytes, then half as many for colour: 640x480 gives
		// 460800 bytes, the first 307200 luminance. All start white at 0xFF, and each dark module
		// of the side-by-side code in the top-left corner sets its luminance byte to 0.
		byte[] frame = new byte[width * height * 3 / 2];
		java.util.Arrays.fill(frame, (byte) 0xFF);
		for (int y = 0; y < side; y++)
			for (int x = 0; x < side; x++)
				if (qr.get(x, y))
					frame[y * width + x] = 0;
		return frame;
	}
}
