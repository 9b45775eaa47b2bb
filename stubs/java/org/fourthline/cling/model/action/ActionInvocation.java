package org.fourthline.cling.model.action;

import java.util.HashMap;
import java.util.Map;

import org.fourthline.cling.model.meta.Device;

/**
 * Stand-in for Cling 2.1.2's org.fourthline.cling.model.action.ActionInvocation (not served): one
 * action of a device's service with its input values, and the output values its answer carries.
 * Cling's Action and Service models are left out: the invocation names its device, service type
 * and action itself.
 */
public class ActionInvocation {

    private final Device<?, ?, ?> device;
    private final String serviceType;
    private final String actionName;
    private final Map<String, Object> input = new HashMap<>();
    private final Map<String, Object> output = new HashMap<>();

    public ActionInvocation(Device<?, ?, ?> device, String serviceType, String actionName) {
        this.device = device;
        this.serviceType = serviceType;
        this.actionName = actionName;
    }

    public Device<?, ?, ?> getDevice() {
        return device;
    }

    public String getActionName() {
        return actionName;
    }

    public void setInput(String name, Object value) {
        input.put(name, value);
    }

    @Override
    public String toString() {
        return actionName + " " + input + " of " + serviceType + " on " + device;
    }

    /**
     * The named output of the device's answer, null when it gave none.
     */
    public Object getOutput(String name) {
        return output.get(name);
    }
}
