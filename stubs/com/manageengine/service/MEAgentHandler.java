package com.manageengine.service;

/* Stand-in for TODO */
public class MEAgentHandler {
}
