// Stand-in for the Facebook SDK's FacebookRequestError: what GraphResponse.getError() returns
// when the stand-in Graph "me" request fails (no account, or a token of another account).
package com.facebook;

public class FacebookRequestError {
    private final String errorMessage;

    public FacebookRequestError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    @Override
    public String toString() {
        return "FacebookRequestError: " + errorMessage;
    }
}
