package com.me.ems.framework.server.tabcomponents.core;

import java.util.List;
import java.util.Map;

/**
 * The tabs of a product's web console, each a map of its attributes, and the page it opens on.
 */
public interface TabProvider {

    List<Map<ServerAPIConstants.TabAttribute, Object>> getProductSpecificTabComponents();

    String getHomePageUrl();
}
