package com.adventnet.client.view.web;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.client.components.table.TableViewState;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/*
 * Stand-in for the platform web client's view context (com.adventnet.client.view.web.ViewContext):
 * one rendering of a named view for a request, with the view's state parameters (request values that
 * last for the view), transient state (values for this rendering only), the render type, the paging
 * state and the model the controller builds; the model's configuration is the view's
 * ViewConfiguration row with its table configuration (ACTableViewConfig).
 */
public class ViewContext {

    private final String viewName;
    private final HttpServletRequest request;
    private final Map<String, Object> stateParameters = new HashMap<>();
    private final Map<String, Object> transientState = new HashMap<>();
    private int renderType;
    private Object viewState;
    private Object viewModel;
    private ViewModel model;

    public ViewContext(String viewName, HttpServletRequest request) {
        this.viewName = viewName;
        this.request = request;
    }

    public static ViewContext getViewContext(String viewName, HttpServletRequest request) {
        return new ViewContext(viewName, request);
    }

    public String getUniqueId() {
        return viewName;
    }

    public HttpServletRequest getRequest() {
        return request;
    }

    public void setRenderType(int renderType) {
        this.renderType = renderType;
    }

    public int getRenderType() {
        return renderType;
    }

    /** A state parameter of the view, or else the request parameter of that name. */
    public Object getStateParameter(String name) {
        Object value = stateParameters.get(name);
        return value != null ? value : request == null ? null : request.getParameter(name);
    }

    public void setStateOrURLStateParam(String name, String value, boolean isURLState) {
        stateParameters.put(name, value);
    }

    public void setTransientState(String name, Object value) {
        transientState.put(name, value);
    }

    public Object getTransientState(String name) {
        return transientState.get(name);
    }

    public Object getViewState() {
        if (viewState == null) {
            viewState = new TableViewState();
        }
        return viewState;
    }

    public void setViewModel(Object viewModel) {
        this.viewModel = viewModel;
    }

    /** The model of the current page, made by the view's table controller when first asked for. */
    public Object getViewModel() {
        if (viewModel == null && getModel().getController() instanceof com.adventnet.client.components.table.web.TableViewController) {
            try {
                viewModel = ((com.adventnet.client.components.table.web.TableViewController) getModel().getController()).createViewModel(this);
            } catch (Exception e) {
                throw new IllegalStateException("View " + viewName + " could not be read", e);
            }
        }
        return viewModel;
    }

    /** The view's configuration and controller, read once. */
    public ViewModel getModel() {
        if (model == null) {
            try {
                SelectQuery query = new SelectQueryImpl(Table.getTable("ViewConfiguration"));
                query.addJoin(new Join("ViewConfiguration", "ACTableViewConfig", new String[]{"VIEWNAME_NO"}, new String[]{"NAME"}, Join.LEFT_JOIN));
                query.addSelectColumn(Column.getColumn("ViewConfiguration", "*"));
                query.addSelectColumn(Column.getColumn("ACTableViewConfig", "*"));
                query.setCriteria(new Criteria(Column.getColumn("ViewConfiguration", "VIEWNAME"), viewName, QueryConstants.EQUAL));
                DataObject configuration = DataAccess.get(query);
                ViewController controller = null;
                Object className = configuration.isEmpty() ? null : configuration.getFirstRow("ViewConfiguration").get("CONTROLLER_CLASS");
                if (className != null) {
                    controller = (ViewController) Class.forName((String) className).getDeclaredConstructor().newInstance();
                }
                model = new ViewModel(configuration, controller);
            } catch (Exception e) {
                throw new IllegalStateException("View " + viewName + " could not be read", e);
            }
        }
        return model;
    }

    /** The view's name, as the views' controllers compare it. */
    @Override
    public String toString() {
        return viewName;
    }
}
