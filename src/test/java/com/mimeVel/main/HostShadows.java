package com.mimeVel.main;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Host fixes for Robolectric at sdk 35, so that activity groups behave as on a device.
 */
public class HostShadows {

	/** The framework's ActivityGroup answers with its local activity manager's resumed child. */
	@Implements(ActivityGroup.class)
	public static class ShadowActivityGroupCurrent extends ShadowActivity {
		@RealObject
		private ActivityGroup real;

		@Implementation
		protected Activity getCurrentActivity() {
			return real.getLocalActivityManager().getCurrentActivity();
		}
	}

	/** Robolectric's own TabActivity shadow keeps a TabHost of its own; the framework's runs here. */
	@Implements(TabActivity.class)
	public static class ShadowTabActivityCurrent extends ShadowActivityGroupCurrent {
	}

	/** Robolectric's own TabHost shadow only records tabs; the framework's starts their screens. */
	@Implements(TabHost.class)
	public static class ShadowFrameworkTabHost extends ShadowViewGroup {
	}

	/** Likewise for the tab specs, whose indicators and contents the framework's TabHost needs. */
	@Implements(TabHost.TabSpec.class)
	public static class ShadowFrameworkTabSpec {
	}

	/** LocalActivityManager.startActivity asks this, and at sdk 35 it dies under Robolectric. */
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class ShadowSdkSandboxActivityAuthority {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			return false;
		}
	}
}
