/*
 * Loads the URL from the recommand_web string resource into the recommand layout's WebView, with
 * JavaScript enabled so scripted pages run.
 */
package com.mimeVel.main;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

public class RecommandTab extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.recommand);
		WebView webView = findViewById(R.id.webView01);
		//设置Web视图  
        webView.getSettings().setJavaScriptEnabled(true); 
		String url = getString(R.string.recommand_web);
		webView.loadUrl(url);
	}

}
