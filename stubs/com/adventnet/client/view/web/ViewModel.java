package com.adventnet.client.view.web;

import com.adventnet.persistence.DataObject;

/*
 * Stand-in for the platform web client's view model (com.adventnet.client.view.web): a view's
 * configuration (the ViewConfiguration row of the view) and its controller, made from the class
 * named in CONTROLLER_CLASS.
 */
public class ViewModel {

    private final DataObject viewConfiguration;
    private final ViewController controller;

    public ViewModel(DataObject viewConfiguration, ViewController controller) {
        this.viewConfiguration = viewConfiguration;
        this.controller = controller;
    }

    public DataObject getViewConfiguration() {
        return viewConfiguration;
    }

    public ViewController getController() {
        return controller;
    }
}
