/*
 * Runs one Bluetooth sync session with a peer device. The constructor asks for discoverability
 * and, with Bluetooth enabled, listens for one incoming connection; connect dials a chosen paired
 * device. Both paths end in onConnected, which starts a read thread that passes each
 * length-prefixed packet to onPacket in order. onPacket drives the shared SyncThread and
 * TransferPopup. attachActivity must run before a transfer, since attachActivity creates those two
 * objects and onPacket ignores packets without them. sendPacket is the single, synchronized writer
 * for both this object and the SyncThread. A read or write failure ends in onDisconnected, which
 * clears the socket and aborts a running transfer.
 */
package gmin.app.reservations.dds.free.sync;

import app.bluetooth.transfer.DevicePicker;
import app.bluetooth.transfer.FileTransfer;
import app.bluetooth.transfer.PacketCodec;
import app.bluetooth.transfer.TransferPopup;
import app.data.DatabaseHelper;
import app.data.PrefStore;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;

import gmin.app.reservations.dds.free.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

/**
 * One Bluetooth sync session between two devices running the app. It listens for the peer on an
 * RFCOMM server socket and, through connect(), lets the user pick a paired peer to connect to.
 * Packets (PacketCodec layout) travel with a 4-byte length in front of each. The device that sends
 * command 2 asks the peer for its data: the peer's SyncThread exports a backup (command 3, then the
 * file as header 5 and chunks 6), this side imports it and reports with command 9, the peer sends
 * its sync files (10, 5, 6) and ends with 11. Each file packet is answered with command 7, which
 * fires the peer's markReady so its next packet follows; command 1 aborts.
 */
public class BluetoothSession {

    /**
     * Both listening and connecting use this UUID, so both devices must share it.
     */
    static final UUID SERVICE_UUID = UUID.fromString("8f4e2a61-3c9d-4b7e-a0d5-6e1f92c47b38");
    static final String SERVICE_NAME = "dds-sync";
    /**
     * Acknowledgement command: it answers file packets, and on receipt it calls markReady.
     */
    static final byte CMD_ACK = 7;

    public BluetoothAdapter adapter;
    private final Context context;
    private Activity activity;
    private final DatabaseHelper dbHelper;
    private final PrefStore store;
    /**
     * Posts to the main thread, so the delayed finish at the end of a session runs on the UI
     * thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private BluetoothServerSocket serverSocket;
    private volatile BluetoothSocket socket;
    /**
     * Guarded by this object's lock together with socket; a null value means there is nothing to
     * send to.
     */
    private DataOutputStream out;

    SyncThread syncThread;
    TransferPopup popup;
    private final FileTransfer receiver = new FileTransfer();
    /**
     * True from command 3 until the backup file is complete; it decides whether the next file goes
     * to the cache or to the sync files folder.
     */
    private volatile boolean expectingBackup = false;
    /**
     * True while a transfer runs; only then do a disconnect or an abort packet reset the popup.
     */
    private volatile boolean transferring = false;

    public BluetoothSession(Activity activity, DatabaseHelper dbHelper, PrefStore store) {
        this.activity = activity;
        this.context = activity.getApplicationContext();
        this.dbHelper = dbHelper;
        this.store = store;
        BluetoothManager manager = (BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE);
        // Without a Bluetooth adapter the session stays inert: no listening, and connect returns
        // at once.
        adapter = (manager == null) ? null : manager.getAdapter();
        if (adapter == null)
            return;
        // The peer finds this device only while it is discoverable; the system asks the user,
        // turning Bluetooth on if needed.
        if (adapter.getScanMode() != BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE)
            activity.startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE));
        // With Bluetooth off, no server socket is opened now, and getSocket returns null.
        if (adapter.isEnabled())
            listen();
    }

    private void listen() {
        try {
            // A SecurityException, thrown when the Bluetooth permission is missing, is handled
            // like an I/O failure.
            serverSocket = adapter.listenUsingRfcommWithServiceRecord(SERVICE_NAME, SERVICE_UUID);
        } catch (IOException | SecurityException e) {
            serverSocket = null;
            return;
        }
        // A local copy, so the accept thread keeps its socket even if the field changes.
        final BluetoothServerSocket server = serverSocket;
        new Thread(new Runnable() {
            public void run() {
                try {
                    // accept blocks until one peer connects, and it runs once, so only the first
                    // incoming connection is taken.
                    BluetoothSocket s = server.accept();
                    // An incoming connection is ignored when an outgoing one is already in place.
                    if (s != null && socket == null)
                        onConnected(s);
                } catch (IOException e) {
                }
            }
        }, "bt-accept").start();
    }

    /** The listening socket, or null when the session could not listen. */
    public BluetoothServerSocket getSocket() {
        return serverSocket;
    }

    public boolean isConnected() {
        BluetoothSocket s = socket;
        return s != null && s.isConnected();
    }

    /** Lets the user pick a paired device, then connects to it off the UI thread. */
    public void connect() {
        if (adapter == null || activity == null)
            return;
        // Only devices already paired are offered.
        ArrayList devices = new ArrayList(adapter.getBondedDevices());
        DevicePicker.showDevicePicker(activity, devices, activity.getString(R.string.connect_to_start_session), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (!(msg.obj instanceof DeviceButton))
                    return true;
                final BluetoothDevice device = ((DeviceButton) msg.obj).getDevice();
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            // Discovery is cancelled before connecting, since an active discovery
                            // slows down RFCOMM connections.
                            adapter.cancelDiscovery();
                            BluetoothSocket s = device.createRfcommSocketToServiceRecord(SERVICE_UUID);
                            // connect blocks, which is why it runs on its own thread.
                            s.connect();
                            onConnected(s);
                        } catch (IOException | SecurityException e) {
                            // The popup may not exist yet if no activity has been attached.
                            if (popup != null)
                                popup.setMessage(context.getString(R.string.text_transferfailed));
                        }
                    }
                }, "bt-connect").start();
                return true;
            }
        });
    }

    private void onConnected(BluetoothSocket s) throws IOException {
        // The input stream is used only by the read thread below, so it needs no lock.
        final DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
        // out and socket are set under the same lock that sendPacket takes, so a sender never sees
        // one without the other.
        synchronized (this) {
            out = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));
            socket = s;
        }
        new Thread(new Runnable() {
            public void run() {
                try {
                    while (true) {
                        int length = in.readInt();
                        // A length of 0 or below, or above 65536 bytes, ends the read loop and
                        // with it the connection.
                        if (length <= 0 || length > 64 * 1024)
                            break;
                        byte[] packet = new byte[length];
                        // readFully waits until the whole packet has arrived, so onPacket always
                        // gets complete packets.
                        in.readFully(packet);
                        // Packets are handled on this thread one at a time, so a slow case delays
                        // every packet after it.
                        onPacket(packet);
                    }
                } catch (IOException e) {
                }
                // Reached on end of stream, on a read error, or on a bad length.
                onDisconnected();
            }
        }, "bt-read").start();
    }

    private void onDisconnected() {
        synchronized (this) {
            socket = null;
            out = null;
        }
        // A disconnect while idle only clears the streams; the popup is left as it is.
        if (transferring) {
            transferring = false;
            if (syncThread != null)
                syncThread.abort();
            if (popup != null)
                popup.setStateLater(3, true);
        }
    }

    public void attachActivity(Activity act) {
        activity = act;
        // The SyncThread and popup are created only once, and later calls only replace the
        // activity.
        if (syncThread == null) {
            syncThread = new SyncThread(act, dbHelper, store);
            popup = new TransferPopup(act, new Handler(Looper.getMainLooper()), act.findViewById(R.id.tv_upgrade), syncThread);
            // The writer and status view are set before start, so the thread has both from its
            // first run.
            syncThread.setWriter(this);
            syncThread.setStatusView(popup);
            syncThread.start();
        }
    }

    /** Forgets the activity if it is the attached one; with close, ends the sync thread and closes the sockets. */
    public void detachActivity(Activity act, boolean close) {
        // Forgets only its own activity, so a later screen that has already attached stays
        // attached.
        if (activity == act)
            activity = null;
        if (!close)
            return;
        if (syncThread != null)
            syncThread.destroy();
        // Read once from the volatile field, so the null check and the close act on the same
        // socket.
        BluetoothSocket s = socket;
        try {
            if (serverSocket != null)
                serverSocket.close();
            if (s != null)
                s.close();
        } catch (IOException e) {
        }
    }

    /** Sends a request of this user (command 2 asks the peer for its data) and shows the progress. */
    public void send(byte[] data) {
        // A send before any attach still creates the SyncThread and popup, as long as an activity
        // is known.
        if (syncThread == null && activity != null)
            attachActivity(activity);
        // Set before the packet goes out, so an abort or disconnect that arrives in reply is
        // treated as a failed transfer.
        transferring = true;
        if (popup != null)
            popup.showState(1);
        sendPacket(data);
        flush();
    }

    public void sendPacket(byte[] packet) {
        // A null packet is ignored.
        if (packet == null)
            return;
        // Holding the lock keeps a packet's length and body together when several threads send at
        // once.
        synchronized (this) {
            if (out == null)
                return;
            try {
                out.writeInt(packet.length);
                out.write(packet);
                out.flush();
                // Returning here skips onDisconnected below, which runs only after a write
                // failure.
                return;
            } catch (IOException e) {
            }
        }
        // Called outside the lock; onDisconnected takes the lock itself to clear the streams.
        onDisconnected();
    }

    public synchronized void flush() {
        if (out == null)
            return;
        try {
            out.flush();
        } catch (IOException e) {
        }
    }

    /**
     * Builds a 9-byte packet: the command, plus a long value that PacketCodec writes in.
     */
    private void answer(long value) {
        byte[] ack = new byte[9];
        PacketCodec.setCommand(CMD_ACK, ack);
        PacketCodec.longToBytes(value, ack);
        sendPacket(ack);
    }

    private void fail() {
        // Cleared before the abort goes out, so the peer's reply does not start another failure.
        transferring = false;
        byte[] cmd = new byte[9];
        PacketCodec.setCommand((byte) 1, cmd);
        PacketCodec.longToBytes(0L, cmd);
        sendPacket(cmd);
        if (popup != null)
            popup.setStateLater(3, true);
    }

    private void onPacket(byte[] packet) {
        SyncThread sync = syncThread;
        // Packets shorter than 9 bytes, and any packet before attachActivity has run, are dropped.
        if (sync == null || packet.length < 9)
            return;
        switch (PacketCodec.getCommand(packet)) {
            case 1:
                // the peer aborted
                if (!transferring)
                    return;
                transferring = false;
                sync.abort();
                sync.setState((byte) 0);
                popup.setStateLater(3, true);
                break;
            case 2:
                // the peer asks for this device's data
                transferring = true;
                sync.setRequest((byte) 2);
                sync.setState((byte) 2);
                break;
            case 3:
                // the peer's backup follows
                transferring = true;
                expectingBackup = true;
                popup.setStateLater(2, true);
                break;
            case 5: {
                // The header carries the file size; the file name follows as Base64 text from byte
                // 9 on.
                long size = PacketCodec.bytesToLong(packet);
                String name = new String(Base64.decode(Arrays.copyOfRange(packet, 9, packet.length), Base64.NO_WRAP));
                // Only the last part of the path is kept, so the file always lands directly in the
                // chosen folder.
                name = new File(name).getName();
                File target = expectingBackup
                        ? new File(context.getCacheDir(), name)
                        : new File(sync.rootDir + "/" + context.getString(R.string.sync_files_dir), name);
                // openForWrite must return 1; any other value aborts the session.
                if (receiver.openForWrite(target.getAbsolutePath(), size) != 1) {
                    fail();
                    return;
                }
                // An acknowledgement of 0 asks the peer for the first chunk.
                answer(0L);
                break;
            }
            case 6: {
                // writeChunk returns -1 on failure and 5 once the file is complete.
                int result = receiver.writeChunk(packet, packet.length);
                if (result == -1) {
                    fail();
                    return;
                }
                if (receiver.getExpectedLength() > 0)
                    popup.setProgress((int) (receiver.getPosition() * 100L / receiver.getExpectedLength()));
                if (result == 5 && expectingBackup) {
                    // the backup is complete: SyncThread imports it and reports with command 9
                    expectingBackup = false;
                    sync.setFilePath(receiver.getFilePath());
                    sync.setState((byte) 4);
                }
                // Each acknowledgement carries the bytes received so far.
                answer(receiver.getPosition());
                break;
            }
            case CMD_ACK:
                sync.markReady();
                break;
            case 9:
                // the peer imported the backup: once this side has sent it and waits (state 4),
                // it sends the sync files (state 5)
                while (sync.getSyncState() == 2 || sync.getSyncState() == 3) {
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        // An interrupt leaves the state unchanged.
                        return;
                    }
                }
                if (sync.getSyncState() == 4)
                    sync.setState((byte) 5);
                break;
            case 10:
                // After command 10, incoming files go to the sync files folder.
                expectingBackup = false;
                break;
            case 11:
                // the peer has sent everything
                transferring = false;
                sync.setState((byte) 0);
                popup.setStateLater(2, false);
                // After one second the attached activity closes with RESULT_OK; if it was detached
                // by then, nothing happens.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Activity act = activity;
                        if (act == null)
                            return;
                        act.setResult(Activity.RESULT_OK, new Intent());
                        act.finish();
                    }
                }, 1000);
                break;
            default:
                break;
        }
    }
}
