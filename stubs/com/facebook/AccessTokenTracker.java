// Stand-in for the Facebook SDK (a sign-in service, not served): hears changes of the Facebook access token.
package com.facebook;

public abstract class AccessTokenTracker {
}
