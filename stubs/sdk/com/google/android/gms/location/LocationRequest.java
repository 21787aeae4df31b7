// Stand-in for Google Play services' LocationRequest: AddRecipeDetailsActivity only declares a
// field of this type, so nothing else is needed.
package com.google.android.gms.location;

public class LocationRequest {
}
