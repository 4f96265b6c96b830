/*
 * Checks two helpers: DisplayUtils.getNavigationBarHeight, once against a shadowed display and
 * once against a context whose window manager has no display, and StringUtils.equalsNullSafe on
 * null and non-null pairs.
 */
package com.client.tds.app.tdsandroid.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.WindowManager;

import java.lang.reflect.Proxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDisplay;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void navigationBarHeightIsRealLessDisplayHeightOr0WhenUnreadable() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowDisplay display = shadowOf(((WindowManager) app.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay());
        // Heights are in pixels, so the expected navigation bar height is 1920 - 1794 = 126.
        display.setRealHeight(1920);
        display.setHeight(1794);
        assertEquals(126, DisplayUtils.getNavigationBarHeight(app));

        // Every method of this proxy returns null, so getDefaultDisplay gives null and the helper
        // must answer 0 rather than throw.
        Object noDisplay = Proxy.newProxyInstance(WindowManager.class.getClassLoader(),
                new Class<?>[] {WindowManager.class}, (proxy, method, args) -> null);
        // Hands the proxy out for every service name while everything else goes to the real
        // application.
        Context unreadable = new ContextWrapper(app) {
            @Override
            public Object getSystemService(String name) {
                return noDisplay;
            }
        };
        assertEquals(0, DisplayUtils.getNavigationBarHeight(unreadable));
    }

    @Test
    public void equalsNullSafe() {
        assertTrue(StringUtils.equalsNullSafe("钱包", "钱包"));
        assertTrue(StringUtils.equalsNullSafe(null, null));
        // null and the empty string count as different, in either order.
        assertFalse(StringUtils.equalsNullSafe(null, ""));
        assertFalse(StringUtils.equalsNullSafe("", null));
        assertFalse(StringUtils.equalsNullSafe("钱包", "登录"));
    }
}
