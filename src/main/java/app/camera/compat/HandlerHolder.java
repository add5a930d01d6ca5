package app.camera.compat;

import android.os.Handler;

/**
 * The handler that session callbacks run on.
 */
final class HandlerHolder {
    final Handler handler;

    HandlerHolder(Handler handler) {
        this.handler = handler;
    }
}
