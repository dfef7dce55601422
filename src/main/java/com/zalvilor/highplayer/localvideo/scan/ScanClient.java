/*
 * Lets a caller run video scans in ScanService and receive the results through Messenger IPC. Each
 * request method sends its message code at once when a service Messenger exists. Otherwise it
 * stores the request as the single pending action and binds; onServiceConnected then registers
 * replyMessenger with code 1 and replays that action. Replies arrive on ResultHandler's own thread
 * and are passed to the listener, which therefore runs off the main thread. The codes match
 * ScanService: 1 register, 2 unregister, 3 scan given paths, 4 scan all, 5 clear cached results.
 */
package com.zalvilor.highplayer.localvideo.scan;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.zalvilor.highplayer.localvideo.bean.LocalVideoModel;
import com.tcl.mig.commonframework.base.BaseApplication;

import java.util.ArrayList;
import java.util.HashMap;

public final class ScanClient {
    boolean bound;
    Messenger serviceMessenger = null;
    Messenger replyMessenger = null;
    private ScanListener listener;
    private Context context;
    /**
     * Only one deferred request is kept, so a second call before the connection arrives overwrites
     * the first; 0 means none.
     */
    private int pendingAction;
    private HashMap<String, Object> pendingArgs = new HashMap<>();
    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            serviceMessenger = new Messenger(service);
            try {
                Message msg = Message.obtain(null, 1);
                msg.replyTo = replyMessenger;
                serviceMessenger.send(msg);
            } catch (RemoteException e) {
            }
            // Registration is sent before the replay, so the replayed request's replies already
            // reach this client. Action 3 is replayed only when its fullPath flag was stored.
            if (pendingAction == 3) {
                Boolean full = (Boolean) pendingArgs.get("fullPath");
                if (full != null)
                    startScan(3, (ArrayList<String>) pendingArgs.get("specified"),full);
            } else if (pendingAction == 4) {
                startScan(4, null,true);
            } else if (pendingAction == 5) {
                clearScanned();
            }
            // Reset after the replay; a replayed startScan or clearScanned with a live Messenger
            // has already cleared it through its else branch.
            pendingAction = 0;
            pendingArgs.clear();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceMessenger = null;
            bound = false;
        }
    };

    public ScanClient() {
        context = BaseApplication.getAppContext();
        HandlerThread thread = new HandlerThread("scanHelper");
        thread.start();
        replyMessenger = new Messenger(new ResultHandler(thread.getLooper()));
    }

    public void setListener(ScanListener listener) {
        this.listener = listener;
    }

    public void bind() {
        Intent intent = new Intent(context, ScanService.class);
        context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        // Set as soon as binding is requested, before onServiceConnected, so unbind still unbinds
        // even if the connection never arrived.
        bound = true;
    }

    public void unbind() {
        if (bound) {
            if (serviceMessenger != null) {
                try {
                    // Code 2 with replyTo makes the service drop this Messenger from its clients
                    // before the binding goes away.
                    Message msg = Message.obtain(null, 2);
                    msg.replyTo = replyMessenger;
                    serviceMessenger.send(msg);
                } catch (RemoteException e) {
                }
            }
            context.unbindService(connection);
            bound = false;
        }
    }

    public void clearScanned() {
        if (serviceMessenger == null) {
            pendingAction = 5;
            bind();
        } else {
            pendingAction = 0;
            pendingArgs.clear();
            if (!bound || serviceMessenger == null) {
                return;
            }
            try {
                Message msg = Message.obtain(null, 5);
                serviceMessenger.send(msg);
            } catch (RemoteException e) {
            }
        }
    }

    /**
     * what is 3 for the listed paths or 4 for a full scan; paths and fullPath travel as the Intent
     * extras "specified" and "fullPath".
     */
    public void startScan(int what, ArrayList<String> paths,boolean fullPath) {
        if (serviceMessenger == null) {
            pendingAction = what;
            pendingArgs.put("specified", paths);
            pendingArgs.put("fullPath",fullPath);
            bind();
        } else {
            pendingAction = 0;
            pendingArgs.clear();
            if (!bound || serviceMessenger == null) {
                return;
            }
            try {
                Message msg = Message.obtain(null, what);
                Intent intent = new Intent();
                intent.putStringArrayListExtra("specified", paths);
                intent.putExtra("fullPath",fullPath);
                msg.obj = intent;
                serviceMessenger.send(msg);
            } catch (RemoteException e) {
            }
        }

    }

    class ResultHandler extends Handler {
        public ResultHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            ScanListener listener;
            switch (msg.what) {
                case 4:
                case 3:
                    listener = ScanClient.this.listener;
                    if (listener != null) {
                        Intent intent = (Intent) msg.obj;
                        // The "result" list holds LocalVideoModel parcels, so the extras need this
                        // class loader to rebuild them.
                        intent.setExtrasClassLoader(LocalVideoModel.class.getClassLoader());
                        ArrayList<LocalVideoModel> result = intent.getParcelableArrayListExtra("result");
                        // ScanService sends scanning=true for snapshots and per-video updates, and
                        // false only with a full scan's final list.
                        if (!intent.getBooleanExtra("scanning", false)) {
                            listener.onScanFinished(msg.what, result);
                        } else {
                            listener.onScanProgress(msg.what, result);
                        }
                    }
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }
}
