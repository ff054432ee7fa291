/*
 * Receives a request's outcome: a BackendResponse on success or ErrorData on failure.
 */
package com.renlatro.common.webrequesthandler;

import com.renlatro.common.entities.ErrorData;

public interface IAsyncCallback {
    void onComplete(BackendResponse backendResponse);

    void onError(ErrorData errorData);
}
