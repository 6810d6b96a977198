/*
 * Shows only the network1 layout; MainActivity embeds it when offline with no bound account.
 */
package com.mimeVel.main;

import android.app.Activity;
import android.os.Bundle;

public class Network extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.network1);
	}
}
