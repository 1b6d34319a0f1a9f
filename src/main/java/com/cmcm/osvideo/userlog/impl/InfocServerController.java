package com.cmcm.osvideo.userlog.impl;

import com.cmcm.osvideo.userlog.kinfoc.base.InfocServerControllerBase;

/**
 * The app's analytics server controller, installed into the SDK by UserBehaviorLogger. The SDK in
 * this build (a stand-in) sends nowhere and asks it nothing, so it holds no server addresses.
 */
public final class InfocServerController extends InfocServerControllerBase {
}
