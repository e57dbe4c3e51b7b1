package com.me.devicemanagement.framework.webclient.graphs.data;

import java.util.HashMap;

/**
 * Supplies one family of dashboard graphs: the chart's texts and its values by label.
 */
public abstract class GraphDataProducer {

    /** The chart's title and axis labels; by default the graph's name as title and no labels. */
    public HashMap<String, String> getChartProps(String name, HashMap parameterMap) throws Exception {
        HashMap<String, String> chartProps = new HashMap<>();
        chartProps.put("title", name);
        chartProps.put("xaxislabel", "");
        chartProps.put("yaxislabel", "");
        return chartProps;
    }

    public abstract HashMap<String, Long> getGraphValues(String graphName, HashMap parameterMap) throws Exception;
}
