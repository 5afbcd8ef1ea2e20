/*
 * The service that plays a call's audio. bind stops it when the server or user changes.
 */
package com.telsaro.messenger;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public final class CallAudioService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
