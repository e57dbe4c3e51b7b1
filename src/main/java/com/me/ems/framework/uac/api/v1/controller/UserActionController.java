package com.me.ems.framework.uac.api.v1.controller;

/**
 * Named only by UserJerseyControllers' registry; no file of the commit says what it serves.
 */
public class UserActionController {
}
