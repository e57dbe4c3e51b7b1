package com.me.ems.framework.uac.api.v1.controller;

/**
 * Named only by UserJerseyControllers' registry; this server holds none of its resource methods.
 */
public class PasswordPolicyController {
}
