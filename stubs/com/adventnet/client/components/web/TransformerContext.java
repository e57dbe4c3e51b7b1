package com.adventnet.client.components.web;

/* Stand-in for TODO */
public class TransformerContext {
}
