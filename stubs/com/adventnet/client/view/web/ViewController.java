package com.adventnet.client.view.web;

/*
 * Stand-in for the platform web client's view controller type (com.adventnet.client.view.web): the
 * class, named in a view's configuration, that prepares the view's data.
 */
public interface ViewController {
}
