package com.eltavan.hsvideoplayer;

import android.content.Intent;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Lets an implicit bindService through, as a targetSdk 19 device does (it only logs a warning),
 * where Robolectric refuses every Intent without a component or package. The player binds the
 * UART service by its action.
 */
@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
public class LenientContextImplShadow extends ShadowContextImpl {
	@Override
	protected void validateServiceIntent(Intent service) {
	}
}
