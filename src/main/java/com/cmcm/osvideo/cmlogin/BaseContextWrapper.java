package com.cmcm.osvideo.cmlogin;

import android.content.Context;
import android.content.ContextWrapper;

/**
 * Base context of the launch screen. It passes everything through: BaseActivity already serves
 * the system services (the VideoView's audio service among them) from the application context.
 */
public class BaseContextWrapper extends ContextWrapper {

    public BaseContextWrapper(Context base) {
        super(base);
    }
}
