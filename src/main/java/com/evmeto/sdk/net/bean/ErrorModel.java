package com.evmeto.sdk.net.bean;

/**
 * What NewAPISubscriber hands over with a failed request: the message to show the user.
 */
public class ErrorModel {

    private final String showMessage;

    public ErrorModel(String showMessage) {
        this.showMessage = showMessage;
    }

    public String getShowMessage() {
        return showMessage;
    }
}
