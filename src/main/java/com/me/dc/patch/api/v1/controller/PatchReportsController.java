package com.me.dc.patch.api.v1.controller;

/**
 * Patch API controller that PatchJerseyControllers registers; none of its resource
 * methods is part of this server.
 */
public class PatchReportsController {
}
