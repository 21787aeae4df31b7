// Stand-in for the Facebook SDK's GraphResponse: carries the error, if any, of a stand-in Graph
// request; the JSON itself goes to GraphJSONObjectCallback.onCompleted beside it.
package com.facebook;

public class GraphResponse {
    private final FacebookRequestError error;

    public GraphResponse(FacebookRequestError error) {
        this.error = error;
    }

    public FacebookRequestError getError() {
        return error;
    }
}
