// Stand-in for Google Play services' Api: an API that GoogleApiClient.Builder.addApi takes
// (Auth.GOOGLE_SIGN_IN_API, Plus.API), O being its options type; only its name is kept.
package com.google.android.gms.common.api;

public final class Api<O> {
    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
