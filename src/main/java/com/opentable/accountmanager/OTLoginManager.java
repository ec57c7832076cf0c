package com.opentable.accountmanager;

/**
 * The login manager the sign-in screen hands to its presenter.
 */
public class OTLoginManager extends LoginManager {
}
