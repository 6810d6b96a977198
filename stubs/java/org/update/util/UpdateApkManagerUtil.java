/*
 * Stand-in for outside code: the update helper library that the app hands its context to. Only
 * setContex is called; it keeps the context and does nothing else.
 */
package org.update.util;

import android.content.Context;

public class UpdateApkManagerUtil {

	private static Context context;

	public static void setContex(Context aContext) {
		context = aContext;
	}
}
