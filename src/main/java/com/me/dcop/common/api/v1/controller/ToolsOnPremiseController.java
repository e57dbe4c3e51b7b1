package com.me.dcop.common.api.v1.controller;

/**
 * The on-premise tools' common REST resource, in the tools' controller set
 * (ToolsOPJerseyControllers); the first commit gives it no call.
 */
public class ToolsOnPremiseController {
}
