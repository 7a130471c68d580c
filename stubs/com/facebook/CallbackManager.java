// Stand-in for the Facebook SDK (a sign-in service, not served): routes activity results to Facebook's dialogs.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);
}
