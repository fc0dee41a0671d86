// Stand-in for the Facebook SDK's CallbackManager: hands activity results on to callbacks; the app
// registers none, so every result is left unhandled.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    /** Returns true when a registered callback handled the result. */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
