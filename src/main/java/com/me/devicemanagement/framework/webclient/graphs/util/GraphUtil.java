package com.me.devicemanagement.framework.webclient.graphs.util;

/**
 * Graphs of the web console: each module's graph util gives the colour of the series at an index.
 */
public abstract class GraphUtil {

    public abstract String getColorFromColorMap(int index);
}
