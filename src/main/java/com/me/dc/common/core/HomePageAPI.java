package com.me.dc.common.core;

/**
 * Home page helpers, handed out by DCApiFactoryProvider.getHomePageAPI().
 */
public interface HomePageAPI {
}
