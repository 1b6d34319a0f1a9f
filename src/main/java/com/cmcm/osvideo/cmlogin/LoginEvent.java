package com.cmcm.osvideo.cmlogin;

/**
 * Steps of the login flow that CmLoginControl dispatches: start the Facebook login, the Facebook
 * token came back, the account service answered.
 */
enum LoginEvent {
    FireFacebookLogin,
    FacebookLoginResult,
    CmLoginResult
}
