package com.cmcm.osvideo;

import com.cmcm.osvideo.utilities.ClickGuard;

import java.lang.reflect.Field;

/**
 * State that outlives a test in this JVM while Robolectric starts each test's clock again. UI
 * tests call {@link #reset()} first, so a click kept from the last test drops no tap.
 */
public final class StaticState {

    public static void reset() {
        try {
            Field lastClick = ClickGuard.class.getDeclaredField("lastClickTime");
            lastClick.setAccessible(true);
            lastClick.setLong(null, Long.MIN_VALUE / 2);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
