/*
 * Shows one account's current six-digit code and keeps it fresh. onCreate picks the account and
 * wires the two buttons, onResume starts a self-repeating update and onPause stops it. updateCode
 * is the only place the code is computed, and both buttons read the shared field code, so each
 * acts on the value last shown.
 */
package com.mimeVel.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.mimeVel.logic.AccountInfos;
import com.mimeVel.logic.AccountItem;
import com.mimeVel.logic.ChangeCharset;
import com.mimeVel.logic.LogicMsg;

/**
 * The 验证 tab: the current code of the account named by LayoutManage.OpVerCodeAccount (or of the
 * first stored account when that names none), renewed every second. The listen button speaks the
 * code's digits, and btScanning starts a scan login for the account.
 */
public class verificationcode extends Activity {

	private static final int SCANNING_REQUEST_CODE = 1;//MainActivity handles this request's result
	private static final long UPDATE_PERIOD = 1000L;
	private static final long DIGIT_PERIOD = 500L;

	private TextView nameTextView;
	private TextView codeTextView;
	private AccountItem item;
	private String code = "";
	private Handler sHandler = new Handler();

	/**
	 * Reposts itself after each run, so the single call in onResume keeps the code renewing every
	 * second until onPause removes the pending post.
	 */
	private final Runnable updateTask = new Runnable() {
		public void run() {
			updateCode();
			sHandler.postDelayed(this, UPDATE_PERIOD);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.verificationcode);

		nameTextView = findViewById(R.id.NametextView1);
		codeTextView = findViewById(R.id.verificationcodeView1);

		item = AccountInfos.GetItem(LayoutManage.OpVerCodeAccount);
		// With no stored account, item stays null: updateCode returns early, code stays empty, the
		// listen button plays nothing and the scan button returns at once.
		if (item == null && AccountInfos.GetItemList().size() > 0)
			item = AccountInfos.GetItemList().iterator().next();
		if (item != null)
			nameTextView.setText(ChangeCharset.changeStringLength(item.getAccountName()));

		ImageButton listenButton = findViewById(R.id.imageButton1);
		listenButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The sound index is the digit, one digit after another.
				for (int i = 0; i < code.length(); i++) {
					// For a code of 042917 this posts plays of sounds 0, 4, 2, 9, 1 and 7 at 0,
					// 500, 1000, 1500, 2000 and 2500 ms.
					final int digit = code.charAt(i) - '0';
					sHandler.postDelayed(new Runnable() {
						public void run() {
							LayoutManage.m_PlaySoundPool.play(digit, 0);
						}
					}, i * DIGIT_PERIOD);
				}
			}
		});

		Button scanButton = findViewById(R.id.btScanning);
		scanButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (item == null)
					return;
				// Refreshing first makes the number sent the code now due; parseInt drops leading
				// zeros, so 004217 goes out as 4217.
				updateCode();
				LogicMsg.ReadScanCodeAccountTakenInfo(item.getAccountName(), item.getDBID(), Integer.parseInt(code));
				Intent intent = new Intent(verificationcode.this, CaptureActivity.class);
				MainActivity.group.startActivityForResult(intent, SCANNING_REQUEST_CODE);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		updateTask.run();
	}

	@Override
	protected void onPause() {
		super.onPause();
		sHandler.removeCallbacks(updateTask);
	}

	private void updateCode() {
		if (item == null)
			return;
		long token = LogicMsg.GetTaken(item.getKey(), item.getDBID(), (int) LayoutManage.timeDiff);
		// Pads to six digits, so a token of 4217 shows as 004217.
		code = String.format("%06d", token);
		codeTextView.setText(code);
	}
}
