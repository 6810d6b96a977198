/*
 * Covers the code tab and what surrounds it: the six-digit code for the chosen account, QR-scan
 * approval of a PC login, time calibration, the key check at start and the version prompt.
 * Expected codes are computed with TokenServer.totp from the same key and clock, so the app is
 * checked against an independent calculation rather than fixed values. Accounts are set up with
 * bound() before start(). LayoutManage statics such as OpVerCodeAccount and timeDiff are set
 * directly to steer what the screen shows.
 */
package com.mimeVel.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.media.SoundPool;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.mimeVel.logic.AccountInfos;
import com.mimeVel.logic.LogicMsg;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import server.TokenServer;

/** Codes, scan login, calibration, key check, new version. */
public class CodeTest extends AppTestBase {

	/**
	 * Tab index 2 is the code tab. The returned activity is whatever TabActive then holds as
	 * current, cast without a check.
	 */
	private verificationcode openCodeTab() {
		start();
		TabActive tabs = (TabActive) screen();
		tabs.getTabWidget().getChildTabViewAt(2).performClick();
		return (verificationcode) tabs.getCurrentActivity();
	}

	private String shownCode() {
		return ((TextView) view(R.id.verificationcodeView1)).getText().toString();
	}

	/**
	 * Zero-pads to six digits, so a TOTP of 4567 reads 004567, as the screen prints it. The time
	 * used is the machine's seconds plus the server's clock offset, which is the server's own
	 * time.
	 */
	private static String serverCode(String key) {
		return String.format("%06d", TokenServer.totp(key, System.currentTimeMillis() / 1000 + server.clockOffset()));
	}

	@Test
	public void codeTabShowsTheChosenAccountsCodeKeepsItCurrentAndSpeaksIt() throws Exception {
		bound("alice", 1001, "13812345678");
		bound("bob", 1002, "13912345678");
		openCodeTab();
		// The tab is opened once, the chosen account switched, then opened again so the screen
		// picks up bob.
		LayoutManage.OpVerCodeAccount = "bob";
		openCodeTab();
		assertEquals("bob", ((TextView) view(R.id.NametextView1)).getText().toString());
		// The shown code is read between two computations, because a 30-second step may turn in
		// between. Accepting either value keeps the check from failing at a step boundary.
		String before = serverCode("KEY1002");
		String shown = shownCode();
		assertTrue(shown, shown.equals(before) || shown.equals(serverCode("KEY1002")));

		// Raising timeDiff by 60 moves the app's clock back two 30-second steps. After one second
		// of looper time the screen must show the TOTP at machine seconds minus timeDiff.
		LayoutManage.timeDiff += 60;
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		long later = System.currentTimeMillis() / 1000 - LayoutManage.timeDiff;
		assertEquals(String.format("%06d", TokenServer.totp("KEY1002", later)), shownCode());

		// Every digit must have been played from the voice sounds, looked up as voicenumber_0 plus
		// the digit; this takes the digit resource ids to be consecutive.
		String code = shownCode();
		click(R.id.imageButton1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		SoundPool pool = (SoundPool) field(LayoutManage.m_PlaySoundPool, "soundPool");
		for (char digit : code.toCharArray())
			assertTrue("digit " + digit, shadowOf(pool).wasResourcePlayed(R.drawable.voicenumber_0 + digit - '0'));
	}

	@Test
	public void scanningAQrCodeApprovesThePcLogin() throws Exception {
		bound("alice", 1001, "13812345678");
		openCodeTab();
		click(R.id.btScanning);
		// The scan button starts the capture screen for a result, with request code 1.
		ShadowActivity.IntentForResult request = shadowOf((Activity) main).getNextStartedActivityForResult();
		assertEquals(1, request.requestCode);

		Activity capture = Robolectric.buildActivity(CaptureActivity.class, request.intent).setup().get();
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) capture.findViewById(R.id.preview_view)).getFakeSurfaceHolder();
		// Fires each surface callback so the capture screen sees a surface. The camera it then
		// holds supplies the preview size for the fake frame.
		for (SurfaceHolder.Callback callback : holder.getCallbacks())
			callback.surfaceCreated(holder);
		Camera camera = (Camera) field(capture, "camera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		// The flag differs on each run, so an approval found on the server can only come from this
		// scan. The server records approvals as flag and account joined by a comma.
		long flag = System.nanoTime() % 100000;
		shadowOf(camera).invokePreviewCallback(frame("3," + flag + ",127.0.0.1,8666", size.width, size.height));

		assertTrue(capture.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
		Intent result = shadowOf(capture).getResultIntent();
		shadowOf((Activity) main).receiveResult(request.intent, Activity.RESULT_OK, result);
		waitFor("the approved login", () -> server.approvedLogins().contains(flag + ",alice"));

		// Two bad results must each show the scan-failed toast: one in another form, and one whose
		// flag field is not a number.
		shadowOf((Activity) main).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra("result", "http://a,b"));
		assertToast("二维码扫描失败，请重新扫描或联系示例客服4000000000");
		// Reset so that the second assertion cannot pass on the first toast.
		ShadowToast.reset();
		shadowOf((Activity) main).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra("result", "3,x,127.0.0.1,8666"));
		assertToast("二维码扫描失败，请重新扫描或联系示例客服4000000000");
	}

	@Test
	public void calibrationTakesTheServersTime() {
		start();
		((TabActive) screen()).getTabWidget().getChildTabViewAt(3).performClick();
		// Tab index 3 is settings, and its row 2 opens calibration.
		tapRow(R.id.setlistView1, 2);
		waitScreen(Calibration_time.class);
		// timeDiff is zeroed first, so any new value can only come from the calibration reply. It
		// must end as minus the server's offset, within 2: with the server 100 s ahead it becomes
		// -100, and then now minus timeDiff equals the server's time.
		LayoutManage.timeDiff = 0;
		click(R.id.imageButton1);
		waitDialog("校准成功!");
		assertEquals(-server.clockOffset(), LayoutManage.timeDiff, 2);
		click(R.id.calibration_time_button1);
		waitScreen(TabActive.class);
	}

	@Test
	public void anAccountWhoseKeyTheServerNoLongerHoldsIsRemovedAtStart() {
		bound("alice", 1001, "13812345678");
		bound("erin", 1005, "13600003333");
		// The server now holds a different key for 1005, so the token from erin's stored key no
		// longer fits. At start the app drops erin with a toast, leaving one row.
		server.holdKey(1005, "KEY OF ANOTHER PHONE");
		start();
		waitFor("the key check", () -> AccountInfos.GetItem("erin") == null);
		assertToast("erin已绑定到另一手机令牌");
		assertEquals(1, ((TabAccount) HomeGroupTab.group.getCurrentActivity()).mSimpleAdapter.getCount());
	}

	@Test
	public void aNewerVersionOffersTheDownload() {
		// Version 3 is reported as newest, so start prompts. The positive button then opens the
		// download address through a view intent.
		server.setNewestVersion(3);
		start();
		waitDialog("检查到有新版本 立即体验吧！");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://downloads.example/security.apk", view.getDataString());
	}

	@Test
	public void noDialogWhenTheServerHasNoNewerVersion() {
		// url is nulled so the wait can tell when the version reply has been handled. Only after
		// that is the absence of a dialog meaningful.
		LogicMsg.url = null;
		start();
		waitFor("the version reply", () -> LogicMsg.url != null);
		assertNull(dialog());
		assertFalse(((TabActive) screen()).isFinishing());
	}
}
