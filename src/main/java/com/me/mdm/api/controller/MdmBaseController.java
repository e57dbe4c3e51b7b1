package com.me.mdm.api.controller;

/**
 * The base of the MDM REST resources.
 */
public class MdmBaseController {
}
