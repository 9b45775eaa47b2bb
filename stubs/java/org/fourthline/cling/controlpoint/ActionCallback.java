package org.fourthline.cling.controlpoint;

import org.fourthline.cling.model.action.ActionInvocation;

/**
 * Stand-in for Cling 2.1.2's org.fourthline.cling.controlpoint.ActionCallback (not served): the
 * outcome of one action that ControlPoint.execute sends. Cling's UpnpResponse argument of failure
 * is left out.
 */
public abstract class ActionCallback {

    private final ActionInvocation actionInvocation;

    protected ActionCallback(ActionInvocation actionInvocation) {
        this.actionInvocation = actionInvocation;
    }

    public ActionInvocation getActionInvocation() {
        return actionInvocation;
    }

    public abstract void success(ActionInvocation invocation);

    public abstract void failure(ActionInvocation invocation, String defaultMsg);
}
