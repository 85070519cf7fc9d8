/*
 * Runs a polling state machine that moves a database backup and a folder of files over a Bluetooth
 * session, plus a worker thread that streams one file at a time. run() calls processState() every
 * 50 ms until destroy() is called. The side whose request is 2 exports the backup and sends files.
 * The other side imports the received backup from filePath and then waits. setState() advances the
 * steps and stamps a start time and a per-state timeout. The worker shares pendingPath, busy,
 * ready and aborted with this thread: a path is enqueued, markBusy() starts the send, and
 * markReady() or abort() ends each wait for a packet.
 */
package gmin.app.reservations.dds.free.sync;

import app.dialogs.FeatureGate;

import app.data.DatabaseHelper;
import app.data.BackupManager2;
import app.data.PrefStore;

import app.bluetooth.transfer.FileTransfer;
import app.bluetooth.transfer.PacketCodec;
import app.bluetooth.transfer.TransferPopup;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;

import androidx.core.content.ContextCompat;

import gmin.app.reservations.dds.free.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

public class SyncThread extends Thread
{
    static long createdMillis = System.currentTimeMillis();

    BluetoothSession writer;
    DatabaseHelper store;
    PrefStore settings;

    TransferPopup statusView;
    /**
     * Timeouts in milliseconds: 3*60*1000 = 180000 (3 minutes) for read and write, and 5*60*1000 =
     * 300000 for idle and max. setState() picks one of them for each state.
     */
    public final long  defaultStateA = -1, defaultStateB = -1, readTimeoutMillis = 3*60*1000, writeTimeoutMillis = 3*60*1000, idleTimeoutMillis = 5*60*1000, maxTimeoutMillis=5*60*1000;

    /**
     * Set by cancel() and cleared at the start of every processState() pass. While it is set,
     * setState() stores state 0 instead of the value passed.
     */
    volatile boolean stopped;
    long stateTimeoutMillis = -1, stateStartMillis = -1;
    int retryCount;
    int maxRetries;
    Activity activity;
    /**
     * The worker clears ready before each packet and markReady() sets it. aborted only ends the
     * wait that follows the header packet.
     */
    volatile boolean aborted, ready;
    SendWorker worker;
    Handler handler;
    String deviceModel = android.os.Build.MODEL + "  ";

    /**
     * Current step, 0 to 5, where 0 is idle. It is volatile because processState(), cancel() and
     * the worker's file loop read it from different threads.
     */
    volatile byte state = 0;
    /**
     * Reset to -1 by cancel(). When it is 2, processState() takes the sending branches.
     */
    byte request = -1;
    String rootDir;

    public SyncThread( final Activity activity, DatabaseHelper store, PrefStore settings)
    {
        this.destroyed = false;
        this.stopped = false;
        this.stateTimeoutMillis = defaultStateA;
        this.stateStartMillis = defaultStateB;
        this.activity = activity;
        this.store = store;
        this.settings = settings;
        handler = new Handler();

        // The storage root comes from saved settings. A blank value falls back to a device
        // directory below.
        rootDir = PrefStore.loadSettings(activity).getAsString( activity.getResources().getString(R.string.sp_StoragePath) );
        if ( rootDir.trim().equals("") )
        {
            FeatureGate featureGate = new FeatureGate();

            if ( !featureGate.isEnabled(activity) )
            {
                // When the gate is off, the first app-specific external files directory is used;
                // otherwise the shared external storage root is used.
                File[] avtl = ContextCompat.getExternalFilesDirs(activity, null);

                rootDir = "" + avtl[0];
            }
            else
            {
                rootDir = "" + Environment.getExternalStorageDirectory().getAbsolutePath();
            }
        }

        // The worker starts at once but idles until a path is enqueued and markBusy() is called.
        worker = new SendWorker();
        worker.start();
    }

    /**
     * Runs one pass of the state machine. Each case may advance state, so the next 50 ms pass runs
     * the following step. Some steps block in spin loops until the worker finishes a file.
     */
    private void processState()
    {
        // Clears a cancel() from an earlier pass so that the states set below are not forced to 0.
        stopped= false;
        switch (state)
        {
            case 2 :
                statusView.setStateLater(2, true);

                if( request == 2 )
                {
                    // Command packets are 9 bytes: PacketCodec writes the command code and then a
                    // long value, here 0.
                    byte cmd[] = new byte[ 9 ];
                    PacketCodec.setCommand( (byte) 3, cmd);
                    PacketCodec.longToBytes( 0L, cmd );
                    writer.sendPacket( cmd);

                    // The exported file is only enqueued here. The worker starts sending it when
                    // state 3 calls markBusy().
                    String exportPath = BackupManager2.exportBackup( rootDir, activity, store);
                    worker.enqueue( exportPath );
                    writer.flush();
                    setState((byte) 3);
                }
                break;

            case 3 :
                statusView.setStateLater(3, false);
                if( request == 2 )
                {
                    // Blocks this thread until the worker clears busy. That happens after the last
                    // chunk, on an abort, or on reset().
                    worker.markBusy();
                    while ( true && worker.isIdle() == false  ) ;
                    setState((byte) 4);
                }
                break;

            case 4:
                if( statusView.getState() != 2 )
                    statusView.setStateLater(2, true);

                if( request == 2 )
                {
                    statusView.setMessage( activity.getString(R.string.bt_sync_waiting_confirmation ));
                    // The sending side stays in state 4 and reruns this branch each pass until the
                    // state is changed from outside this method.
                    return;
                }

                // Called again to restart the state's start time before the import, which can take
                // a while.
                setState((byte) 4);
                statusView.setMessage( activity.getString(R.string.bt_sync_creating_stream_archive ));

                final boolean doEncrypt = true;
                boolean exportResult = BackupManager2.importBackup(
                        doEncrypt,
                        BackupManager2.MODE_DECRYPT,
                        filePath,
                        activity,
                        store
                );

                try
                {
                    // The received archive is removed whether or not the import worked. A failed
                    // delete is ignored.
                    new File(filePath).delete();
                }
                catch ( Exception ex) {
                }

                writer.flush();


                // On failure the session returns to idle without sending anything. On success
                // command 9 goes out and the state moves to 5.
                if( exportResult == false )
                {
                    statusView.setMessage( activity.getString( R.string.db_backup_returned_false ) );
                    setState((byte) 0);
                }
                else
                {
                    byte cmd[] = new byte[ 9 ];
                    PacketCodec.setCommand( (byte) 9, cmd);
                    PacketCodec.longToBytes( 0L, cmd );
                    writer.sendPacket( cmd);

                    setState((byte) 5);
                }
                break;

            case 5:
                if( statusView.getState() != 3 )
                    statusView.setStateLater(3, false);

                if( request == 2 )
                {
                    statusView.setMessage( activity.getString( R.string.bt_sync_waiting_finished ));

                    String filesDir = rootDir + "/" + activity.getResources().getString(R.string.sync_files_dir);
                    // Files are taken from the sync folder under rootDir. Command 10 carries their
                    // count, so 3 files send the value 3.
                    ArrayList list = this.fileList = new FileTransfer().listTransferableFiles(filesDir);

                    byte cmd[] = new byte[ 9 ];
                    if ( list.size() > 0 )
                    {
                        PacketCodec.setCommand( (byte) 10, cmd);
                        PacketCodec.longToBytes( fileList.size(), cmd );
                        writer.sendPacket( cmd);

                        // Files are sent strictly one after another: each is enqueued, marked busy
                        // and waited on before the next. If cancel() sets state 0, the loop stops
                        // and command 11 below is skipped.
                        for ( Object item : fileList )
                        {
                            String path = (String) item;
                            worker.enqueue( path );
                            worker.markBusy();
                            while ( worker.isIdle() == false ) ;
                            if ( state == 0 )
                                break;
                        }
                    }

                    if ( state == 0 )
                        return;

                    PacketCodec.setCommand( (byte) 11, cmd);
                    PacketCodec.longToBytes( 0L, cmd );
                    writer.sendPacket( cmd);

                    if( statusView != null)
                        statusView.dismissAll();

                    setState((byte) 0);

                    // The activity finishes one second later with RESULT_OK, after the end command
                    // and the popup dismissal above.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run()
                        {
                            Intent intent = new Intent();
                            activity.setResult(Activity.RESULT_OK, intent);
                            activity.finish();
                        }
                    }, 1000);
                    return;
                }

                // The receiving side stays here until the state changes, cancel() sets stopped, or
                // destroy() is called.
                statusView.setMessage( activity.getString(R.string.bt_sync_sending_files_completed ));
                // destroy() also ends this wait, so leaving the screen ends the thread.
                while( state == 5 && !stopped && !destroyed);

                break;
        }
    }

    String filePath;
    ArrayList fileList;

    public void clearReady()
    {
        ready=false;
    }

    public synchronized void clearAborted()
    {
        aborted=false;
    }

    public synchronized byte getSyncState()
    {
        return state;
    }

    public int getMaxRetries() {
        return maxRetries;
    }

    volatile boolean destroyed = false;

    /**
     * Only sets the flag that ends run(); Thread.destroy() is not called, since it throws on
     * current Java and Android runtimes.
     */
    public void destroy()
    {
        destroyed=true;
    }

    public int getRetryCount()
    {
        return retryCount;
    }


    public synchronized boolean isAborted()
    {
        return aborted;
    }

    public boolean isReady() {
        return ready;
    }


    public void incrementRetry()
    {
        retryCount ++;
    }

    /**
     * Returns to idle from any state: it drops the request, resets a busy worker, sends command 1
     * and closes the popup. When the state is already 0, only the request and start time are
     * cleared and nothing is sent.
     */
    public synchronized void cancel()
    {
        this.request=-1;
        this.stateStartMillis = -1;

        if(state == 0 )
            return;

        state=0;

        if( worker != null )
            if( worker.isIdle() == false )
                worker.reset();

        byte cmd[] = new byte[ 9 ];
        PacketCodec.setCommand( (byte) 1, cmd);
        PacketCodec.longToBytes( 0L, cmd );
        writer.sendPacket( cmd);

        if( statusView != null)
            statusView.dismissAll();


        // Set last, so that setState() calls made after this point store 0 until the next
        // processState() pass clears the flag.
        stopped = true;
    }

    public synchronized void setWriter(BluetoothSession writer)
    {
        this.writer = writer;
    }

    public synchronized void setStatusView(TransferPopup statusView) {
        this.statusView = statusView;
    }

    public void setMaxRetries(int max)
    {
        this.maxRetries =max;
        this.retryCount=0;
    }

    public synchronized void setRequest(byte request)
    {
        this.request = request;
    }

    public void setFilePath(String filePath)
    {
        this.filePath= filePath;
    }

    public synchronized void abort()
    {
        this.aborted=true;
    }

    /**
     * Stamps the start time with the current clock unless stopped is set. The timeout follows st
     * even when state is forced to 0; for example, setState(3) after cancel() stores state 0 with
     * a 180000 ms timeout.
     */
    public synchronized void setState ( byte st)
    {
        if( stopped )
            this.state = 0;
        else
        {
            this.state = st;
            this.stateStartMillis = new Date().getTime(); // when setting state, set timeout also
        }

        switch ( st)
        {
            case 4:
                this.stateTimeoutMillis = maxTimeoutMillis;
                break;
            case 3:
                this.stateTimeoutMillis = readTimeoutMillis;
                break;
            case 5:
                this.stateTimeoutMillis = idleTimeoutMillis;
                break;
            case 1:
                this.stateTimeoutMillis = -1; // no timeout
                break;
            case 2:
                this.stateTimeoutMillis = writeTimeoutMillis;
                break;
            case 0:
                this.stateTimeoutMillis = -1; // timeout not relevant
                break;
        }
    }


    /**
     * Ends the worker's wait for the packet it just sent.
     */
    public void markReady() {
        this.ready=true;
    }

    @Override
    public void run()
    {
        // destroyed is volatile, so this loop sees destroy() from another thread.
        while ( false == destroyed)
        {
            processState();

            try {
                Thread.sleep(50);
            }
            catch ( InterruptedException ex)
            {
            }
        }

        // The worker checks exit at the top of its outer loop, so it ends after any file in
        // progress.
        worker.exit = true;
        try
        {
            worker.interrupt();
        }
        catch ( Exception ex)
        {
        }
    }

    /**
     * Streams one file as a header packet followed by chunks, waiting for ready after each packet
     * before sending the next. The outer thread controls it through enqueue(), markBusy() and
     * reset().
     */
    class SendWorker extends Thread
    {
        FileTransfer encoder = null;

        volatile boolean exit = false;
        volatile boolean busy;
        volatile String pendingPath= null;

        public SendWorker()
        {
            encoder = new FileTransfer();
            busy=false;
        }

        /**
         * Called by cancel(). Clearing busy ends any wait in run() and makes the chunk loop break.
         */
        public void reset()
        {
            pendingPath = null;
            busy=false;
        }

        public boolean isIdle()
        {
            return busy==false;
        }

        /**
         * Also clears aborted, so an abort left over from an earlier file does not end this one.
         */
        public void enqueue(String filePath)
        {
            this.pendingPath =filePath;
            clearAborted();
        }

        public void markBusy()
        {
            this.busy=true;
        }

        @Override
        public void run()
        {
            while ( exit == false )
            {
                // Spins until markBusy() is called. pendingPath is checked too because busy can be
                // set without a path.
                if( this.busy == false )
                    continue;

                String path = this.pendingPath;
                if ( path == null )
                    continue;

                encoder.openForRead( path );

                byte[] headerPacket = encoder.buildHeaderPacket();
                clearReady();
                writer.sendPacket( headerPacket);

                // wait for this attempt to be completed
                while( isAborted() == false
                        && isReady() == false
                        && this.busy == true
                ) ;

                // An abort during the header wait drops the file without sending any chunks.
                if ( isAborted() ) {
                    clearAborted();
                    this.pendingPath = null;
                    this.busy=false;
                    continue;
                }

                int n=0;
                while( true )
                {
                    byte[] chunk= encoder.readNextChunk();

                    if( chunk != null )
                    {
                        clearReady();
                        writer.sendPacket(chunk);

                        while( isReady() == false
                                && this.busy == true
                        ) ;

                        // Progress as a whole percent: position 50000 of a 200000-byte file gives
                        // 50000*100/200000 = 25. The 100L keeps the product in long arithmetic.
                        int p= (int) (encoder.getPosition() * 100L / encoder.getFileSize());
                        statusView.setProgress( p);
                    }

                    // The chunk loop ends when reset() clears busy or the path, or when
                    // readNextChunk() returns null after the last chunk.
                    if ( this.busy == false )
                        break;

                    if ( this.pendingPath == null )
                        break;

                    if ( chunk == null )
                        break;

                    if ( n == Integer.MAX_VALUE )  // overflow guard
                        break;
                    n++;
                }

                // Clearing busy here is what releases the waits in processState().
                this.pendingPath = null;
                this.busy=false;
            }
        }
    }

}
