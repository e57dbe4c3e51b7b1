package com.me.idps.core.oauth;

/**
 * What an OAuth sign-in to a directory is for; carried in the sign-in's state.
 */
public interface OauthState {
}
