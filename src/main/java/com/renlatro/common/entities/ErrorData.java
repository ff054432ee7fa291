/*
 * Holds an error's handling kind, its text and a flag for opening a web browser, each with a
 * getter and a setter. All three start as null or false until set.
 */
package com.renlatro.common.entities;

/**
 * An error reported to a request's callback.
 */
public class ErrorData {
    private ErrorType errorType;
    private String message;
    private boolean showWebBrowser;

    public ErrorType getErrorType() {
        return errorType;
    }

    public void setErrorType(ErrorType errorType) {
        this.errorType = errorType;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isShowWebBrowser() {
        return showWebBrowser;
    }

    public void setShowWebBrowser(boolean showWebBrowser) {
        this.showWebBrowser = showWebBrowser;
    }

    @Override
    public String toString() {
        // The message is wrapped in single quotes, so a null message prints as 'null'.
        return "ErrorData{" +
                "errorType=" + errorType +
                ", message='" + message + '\'' +
                ", showWebBrowser=" + showWebBrowser +
                '}';
    }
}
