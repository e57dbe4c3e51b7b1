package com.me.idps.core.oauth;

/**
 * The directory module's purposes of an OAuth sign-in.
 */
public enum OAuthStateImpl implements OauthState {
    /** Integrating the directory (its users and groups) with the server. */
    INTEGRATION
}
