package com.mimeVel.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import server.TokenServer;

/**
 * The app's start (see README): MainActivity in its host, Robolectric, with the token server
 * stand-in running in-process, printing what the screen shows. The file named by -Dstart.script
 * drives it as a user would, one command a line, the screen printed after each:
 *   click ID | type ID TEXT | tab N | row LIST_ID N | ok | cancel (the dialog's buttons) | back
 *   | sms [CODE] (the SMS arrives, by default with the server's latest code) | wait SECONDS
 *   | account NAME (sets LayoutManage.OpAccount) | open CLASS (shows that screen in the group, as
 *   the first one, for screens that no other opens: home, main, Unbind_2) | drop (the server drops
 *   the connection)
 * The app's data stays in /data/data/com.mimeVel.main/mmxml.xml from one start to the next.
 */
public class AppStart extends JobTestBase {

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
		case "back": innermost(main).onBackPressed(); break;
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

	private static Activity innermost(Activity a) {
		while (a instanceof ActivityGroup && ((ActivityGroup) a).getLocalActivityManager().getCurrentActivity() != null)
			a = ((ActivityGroup) a).getLocalActivityManager().getCurrentActivity();
		return a;
	}

	/** Lets the server's replies arrive: the main looper runs while time passes. */
	private static void pause(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	private CharSequence lastToast;
	private AlertDialog lastDialog;

	private void show(String after) throws InterruptedException {
		pause(500);
		StringBuilder out = new StringBuilder("\n=== after " + after + ": " + screen().getClass().getSimpleName());
		if (screen() instanceof TabActive)
			out.append(" [").append(((TabActive) screen()).getTabHost().getCurrentTabTag()).append("]");
		out.append('\n');
		describe(main.getWindow().getDecorView(), out);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null && dialog != lastDialog && dialog.isShowing())
			out.append("dialog: ").append(shadowOf(dialog).getMessage()).append('\n');
		lastDialog = dialog;
		CharSequence toast = ShadowToast.getTextOfLatestToast();
		if (toast != null && !toast.equals(lastToast))
			out.append("toast: ").append(toast).append('\n');
		lastToast = toast;
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (started != null)
			out.append("opens: ").append(started.getAction()).append(' ').append(started.getDataString()).append('\n');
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
