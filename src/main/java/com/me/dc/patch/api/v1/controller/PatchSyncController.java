package com.me.dc.patch.api.v1.controller;

/**
 * Patch API controller that PatchJerseyControllers registers. The first commit names it in that
 * registry only and holds none of its resource methods.
 */
public class PatchSyncController {
}
