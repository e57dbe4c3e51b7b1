package com.me.dcop.tools.common.api.v1.controller;

/**
 * The on-premise remote-access tools' REST resource, in the tools' controller set
 * (ToolsOPJerseyControllers); this server holds none of its resource methods.
 */
public class RAPToolsOnPremiseController {
}
