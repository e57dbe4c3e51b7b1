package com.adventnet.client.view.web;

/* Stand-in for TODO */
public class ViewContext {
}
