package com.me.dcop.common.api.v1.controller;

/**
 * The on-premise tools' common REST resource, in the tools' controller set
 * (ToolsOPJerseyControllers); this server holds none of its resource methods.
 */
public class ToolsOnPremiseController {
}
