package com.mimeVel.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.media.SoundPool;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import server.TokenServer;

/**
 * The app's start (see README): MainActivity in its host, Robolectric, with the token server
 * stand-in running in-process, printing what the screen shows. The file named by -Dstart.script
 * drives it as a user would, one command a line, the screen printed after each:
 *   click ID | type ID TEXT | tab N | row LIST_ID N | ok | cancel (the dialog's buttons)
 *   | back (the back key, down then up, to the front window) | scan TEXT (the capture screen's
 *   camera sees a QR code of TEXT) | sms [CODE] (the SMS arrives, by default with the server's
 *   latest code) | wait SECONDS (the main looper's clock runs with the time that passes)
 *   | account NAME (sets LayoutManage.OpAccount) | open CLASS (shows that screen in the group, as
 *   the first one, for screens that no other opens: home, main, Unbind_2) | drop (the server drops
 *   the connection)
 * The app's data stays in /data/data/com.mimeVel.main/mmxml.xml from one start to the next.
 */
public class AppStart extends AppTestBase {

	@Override
	public void freshStart() throws Exception {
		server = TokenServer.start(8666, "stubs/server/accounts.tsv");
		DATA_FILE.getParentFile().mkdirs();
		// The stand-in keeps keys in memory only: hand it those this phone saved, as a server that
		// kept them since the last start would hold them (unless -Dstart.newServer=true).
		if (DATA_FILE.exists() && !Boolean.getBoolean("start.newServer")) {
			Matcher m = Pattern.compile("key=\"([^\"]*)\" icon=\"\\d+\" DBID=\"(\\d+)\"")
					.matcher(new String(Files.readAllBytes(DATA_FILE.toPath()), StandardCharsets.UTF_8));
			while (m.find())
				server.holdKey(Integer.parseInt(m.group(2)), m.group(1));
		}
	}

	@Test
	public void run() throws Exception {
		start();
		show("start");
		String script = System.getProperty("start.script");
		if (script != null)
			for (String line : Files.readAllLines(Paths.get(script), StandardCharsets.UTF_8))
				if (!line.trim().isEmpty() && !line.startsWith("#")) {
					try {
						command(line.trim().split("\\s+", 3));
					} catch (Throwable e) {
						System.out.println("cannot " + line.trim() + ": " + e);
					}
					show(line.trim());
					if (closing()) {
						controller.pause().stop().destroy();
						System.out.println("the app has closed");
						return;
					}
				}
	}

	private static int id(String name) throws Exception {
		return R.id.class.getField(name).getInt(null);
	}

	private void command(String[] w) throws Exception {
		switch (w[0]) {
		case "click": click(id(w[1])); break;
		case "type": type(id(w[1]), w.length > 2 ? w[2] : ""); break;
		case "tab": ((TabActive) screen()).getTabWidget().getChildTabViewAt(Integer.parseInt(w[1])).performClick(); break;
		case "row": tapRow(id(w[1]), Integer.parseInt(w[2])); break;
		case "ok": ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); break;
		case "cancel": ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); break;
		case "back": {
			Activity front = capture != null ? capture.get() : main;
			front.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			front.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			break;
		}
		case "scan": {
			if (capture == null)
				throw new IllegalStateException("no capture screen is open");
			Camera camera = (Camera) field(capture.get(), "camera");
			Camera.Size size = camera.getParameters().getPreviewSize();
			byte[] qr = frame(w.length > 2 ? w[1] + " " + w[2] : w[1], size.width, size.height);
			for (int i = 0; i < 3 && !capture.get().isFinishing(); i++)
				shadowOf(camera).invokePreviewCallback(qr);
			break;
		}
		case "sms": {
			String code = w.length > 1 ? w[1] : server.latestCode();
			LayoutManage.SendBindMsg(code);
			LayoutManage.SendUnBindMsg(code);
			break;
		}
		case "wait": pause(Long.parseLong(w[1]) * 1000); break;
		case "account": LayoutManage.OpAccount = w[1]; break;
		case "open": {
			Intent intent = new Intent(main, Class.forName("com.mimeVel.main." + w[1]));
			Window window = main.getLocalActivityManager().startActivity("FirstActivity", intent);
			main.setContentView(window.getDecorView());
			break;
		}
		case "drop": server.dropClients(); break;
		default: System.out.println("unknown command " + w[0]);
		}
	}

	/** Lets the server's replies arrive: the main looper and its clock run while time passes. */
	private static void pause(long millis) throws InterruptedException {
		long start = System.currentTimeMillis(), passed = 0;
		while (passed < millis) {
			Thread.sleep(10);
			long now = Math.min(System.currentTimeMillis() - start, millis);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - passed));
			passed = now;
		}
	}

	private ActivityController<CaptureActivity> capture;
	private ShadowActivity.IntentForResult scanRequest;

	/** The capture screen that MainActivity was asked to start, shown in front of it as on a device. */
	private void openCapture() {
		scanRequest = shadowOf((Activity) main).getNextStartedActivityForResult();
		controller.pause().stop();
		capture = Robolectric.buildActivity(CaptureActivity.class, scanRequest.intent).setup();
		SurfaceView preview = capture.get().findViewById(R.id.preview_view);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks())
			callback.surfaceCreated(holder);
	}

	/** The finished capture screen's result goes to MainActivity as it comes back to the front. */
	private void closeCapture() {
		capture.pause();
		controller.restart();
		shadowOf((Activity) main).receiveResult(scanRequest.intent, shadowOf(capture.get()).getResultCode(),
				shadowOf(capture.get()).getResultIntent());
		controller.resume();
		capture.stop().destroy();
		capture = null;
	}

	/**
	 * Whether MainActivity or a screen in its group is finishing. On a device a screen's finish()
	 * goes to its group's finishFromChild, which no screen here overrides, so the whole app closes;
	 * Robolectric's finish() only marks the screen itself.
	 */
	private boolean closing() {
		return screens().stream().anyMatch(Activity::isFinishing);
	}

	/** MainActivity and the screens shown in it, from the outermost in. */
	private List<Activity> screens() {
		List<Activity> screens = new ArrayList<Activity>();
		for (Activity a = main; a != null; a = a instanceof ActivityGroup ? ((ActivityGroup) a).getLocalActivityManager().getCurrentActivity() : null)
			screens.add(a);
		return screens;
	}

	private int played;

	/** The digits that LayoutManage's sound pool played since the last look, in their order. */
	private String playedDigits() throws Exception {
		SoundPool pool = (SoundPool) field(LayoutManage.m_PlaySoundPool, "soundPool");
		List<?> all = (List<?>) field(shadowOf(pool), "playedSounds");
		StringBuilder digits = new StringBuilder();
		for (Object playback : all.subList(played, all.size()))
			for (int d = 0; d < 10; d++)
				if (shadowOf(pool).getResourcePlaybacks(R.drawable.voicenumber_0 + d).contains(playback))
					digits.append(' ').append(d);
		played = all.size();
		return digits.toString();
	}

	private CharSequence lastToast;
	private AlertDialog lastDialog;

	private void show(String after) throws Exception {
		pause(500);
		StringBuilder out = new StringBuilder();
		for (Activity a : screens())
			if (a.isFinishing())
				out.append("finishing: ").append(a.getClass().getSimpleName()).append('\n');
		if (capture != null && capture.get().isFinishing()) {
			out.append("finishing: CaptureActivity\n");
			closeCapture();
			pause(500);
		}
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (started != null && started.getComponent() != null && started.getComponent().getClassName().equals(CaptureActivity.class.getName()))
			openCapture();
		else if (started != null)
			out.append("opens: ").append(started.getAction()).append(' ').append(started.getDataString()).append('\n');
		if (capture != null) {
			System.out.print("\n=== after " + after + ": CaptureActivity (the camera's preview; scan TEXT shows it a QR code)\n" + out);
			return;
		}
		String shown = screen().getClass().getSimpleName();
		if (screen() instanceof TabActive)
			shown += " [" + ((TabActive) screen()).getTabHost().getCurrentTabTag() + "]";
		out.insert(0, "\n=== after " + after + ": " + shown + "\n");
		describe(main.getWindow().getDecorView(), out);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null && dialog != lastDialog && dialog.isShowing())
			out.append("dialog: ").append(shadowOf(dialog).getMessage()).append('\n');
		lastDialog = dialog;
		CharSequence toast = ShadowToast.getTextOfLatestToast();
		if (toast != null && !toast.equals(lastToast))
			out.append("toast: ").append(toast).append('\n');
		lastToast = toast;
		String digits = playedDigits();
		if (!digits.isEmpty())
			out.append("plays:").append(digits).append('\n');
		System.out.print(out);
	}

	private static void describe(View v, StringBuilder out) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		String name = v.getId() > 0 && (v.getId() >>> 24) == 0x7f ? v.getResources().getResourceEntryName(v.getId()) : "";
		if (v instanceof TabWidget) {
			out.append("tabs:");
			for (int i = 0; i < ((TabWidget) v).getTabCount(); i++)
				out.append(' ').append(((TextView) ((TabWidget) v).getChildTabViewAt(i).findViewById(R.id.tab_item_tv)).getText());
			out.append('\n');
			return;
		}
		if (v instanceof ListView) {
			ListView list = (ListView) v;
			for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
				out.append(name).append(" row ").append(i).append(":\n");
				describe(list.getAdapter().getView(i, null, list), out);
			}
			return;
		}
		if (v instanceof EditText)
			out.append("  [").append(name).append(": ").append(((EditText) v).getText()).append(" ] (").append(((EditText) v).getHint()).append(")\n");
		else if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			out.append("  ").append(((TextView) v).getText()).append(v.isClickable() ? "  <" + name + ">" : "").append('\n');
		else if (v instanceof ImageButton)
			out.append("  <").append(name).append(": ").append(v.getContentDescription()).append(">\n");
		else if (v instanceof WebView)
			out.append("  web page ").append(shadowOf((WebView) v).getLastLoadedUrl()).append('\n');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				describe(((ViewGroup) v).getChildAt(i), out);
	}
}
