package com.me.ems.onpremise.server.HeaderBanner.factory;

import com.me.ems.framework.uac.api.v1.model.User;
import java.util.Map;

/**
 * Product's part of the console's header banner: whether the product shows one, and the
 * message details for the given user.
 */
public interface HeaderBannerServiceAPI {

    Map<String, Object> getProductSpecificHeaderBannerDetail(User user) throws Exception;

    boolean isHeaderBannerApplicable();
}
