package com.me.dcop.tools.common.api.v1.controller;

/**
 * The on-premise remote-access tools' REST resource, in the tools' controller set
 * (ToolsOPJerseyControllers); the first commit gives it no call.
 */
public class RAPToolsOnPremiseController {
}
