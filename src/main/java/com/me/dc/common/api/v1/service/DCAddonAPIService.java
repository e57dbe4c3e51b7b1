package com.me.dc.common.api.v1.service;

/**
 * The add-ons' REST service, held by DCAddOnService.
 */
public class DCAddonAPIService {
}
