package com.me.idps.mdm.oauth;

import com.me.idps.core.oauth.OauthState;

/**
 * The MDM purposes of an OAuth sign-in to a directory.
 */
public enum OAuthMdmStateImpl implements OauthState {
    /** Azure AD conditional access of managed devices. */
    MDM_AZURE_CA,
    /** Account-driven user enrollment of a personal Apple device by its user. */
    ACCOUNT_DRIVEN_USER_ENROLLMENT
}
