package com.lanronia.ponticradio.player;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.lanronia.ponticradio.services.RadioService;

/**
 * Starts and binds RadioService for a screen and hands it the streams to play.
 */
public class RadioManager {
    private final Context context;
    private RadioService service;
    private boolean serviceBound;

    /**
     * service is null until the connection arrives and after a disconnect. In that window
     * playOrPause drops the request.
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = ((RadioService.LocalBinder) binder).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }
    };

    private RadioManager(Context context) {
        this.context = context;
    }

    /**
     * Each call gives a new manager with its own connection, so unbind works only on the instance
     * that bound.
     */
    public static RadioManager with(Context context) {
        return new RadioManager(context);
    }

    /**
     * Started as well as bound, so the service outlives the screen while it plays; the plain
     * intent carries no action, so onStartCommand does nothing else.
     */
    public void bind() {
        Intent intent = new Intent(context, RadioService.class);
        context.startService(intent);
        // If binding fails, serviceBound stays false, unbind skips unbindService, and the service
        // stays started.
        serviceBound = context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    public void unbind() {
        if (serviceBound) {
            context.unbindService(serviceConnection);
            serviceBound = false;
            service = null;
        }
    }

    public void playOrPause(String streamUrl) {
        // A tap made before the service connects is ignored, not queued.
        if (service != null) {
            service.playOrPause(streamUrl);
        }
    }
}
