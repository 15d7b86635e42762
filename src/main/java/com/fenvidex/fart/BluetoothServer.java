/*
 * Runs a Bluetooth serial-port (btspp) service that receives short length-prefixed text commands
 * and forwards them to a MainController. The constructor starts a thread whose run method
 * registers the service, reports the outcome through onBluetoothInit, then blocks accepting
 * connections and hands each one to a ConnectionQueue. The queue's own worker thread takes
 * connections in arrival order, reads one command, replies and closes the connection. destroy
 * stops both threads: it sets the shared destroyed flag, closes the notifier so the accept loop
 * can end, waits for that thread, then shuts the queue down.
 */
package com.fenvidex.fart;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.bluetooth.DataElement;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.ServiceRecord;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.io.StreamConnectionNotifier;

// Bluetooth server that accepts connections and handles the received commands
class BluetoothServer extends GameConstants implements Runnable {

    /**
     * Set in run and used by destroy; if destroy runs before it is set, setDiscoverable throws
     * NullPointerException inside destroy's try, which is caught and logged.
     */
    private LocalDevice localDevice;
    /**
     * Null until the connection URL opens; destroy checks for that before closing it.
     */
    private StreamConnectionNotifier notifier;
    private ServiceRecord serviceRecord;
    private MainController callback;
    /**
     * Volatile because destroy sets it on the caller's thread while the accept thread and the
     * queue worker both poll it.
     */
    private volatile boolean destroyed;
    private Thread thread;
    /**
     * Created only after a successful setup, so it stays null when Bluetooth setup fails and
     * destroy then skips the queue shutdown.
     */
    private ConnectionQueue connectionQueue;
    /**
     * Maps the service name to the string DataElement that run places in the service record.
     */
    private final Hashtable serviceRecords = new Hashtable();

    /**
     * The thread starts before the constructor returns, so callback methods such as logMessage and
     * onBluetoothInit may run while the caller is still finishing its own setup.
     */
    BluetoothServer(MainController callback) {
        this.callback = callback;
        thread = new Thread(this);
        thread.start();
    }

    /**
     * Setup and accept loop share one thread: any exception during setup is reported as
     * onBluetoothInit(false) and the thread ends; on success the loop runs until destroyed is set.
     */
    public void run() {
        boolean success = false;
        try {
            localDevice = LocalDevice.getLocalDevice();
            // setDiscoverable returns false rather than throwing when the mode is refused, so that
            // case is turned into an exception to share the failure path.
            if (!localDevice.setDiscoverable(discoverableMode)) {
                throw new IOException("Can't set discoverable mode...");
            }
            StringBuffer buffer = new StringBuffer("btspp://");
            buffer.append("localhost").append(':');
            buffer.append(serviceUuid.toString());
            buffer.append(";name=FartServer");
            buffer.append(";authorize=false");
            buffer.append(";authenticate=false");
            buffer.append(";encrypt=false");
            System.out.println("URL: " + buffer);
            callback.logMessage(buffer.toString());
            notifier = (StreamConnectionNotifier) Connector.open(buffer.toString());
            // The record must be fetched from the opened notifier; the name attribute is added to
            // it as a sequence holding one string element.
            serviceRecord = localDevice.getRecord(notifier);
            DataElement serviceNameElement = new DataElement(DataElement.STRING, serviceName);
            serviceRecords.put(serviceName, serviceNameElement);
            DataElement serviceNamesElement = new DataElement(DataElement.DATSEQ);
            serviceNamesElement.addElement(serviceNameElement);
            // Stored under serviceNamesAttributeId in the record obtained above, before the first
            // acceptAndOpen call.
            serviceRecord.setAttributeValue(serviceNamesAttributeId, serviceNamesElement);
            success = true;
        } catch (Exception ex) {
            callback.logMessage("ex1: " + ex);
            System.err.println("Can't initialize bluetooth: " + ex);
        }
        // Called in both outcomes, before the queue exists.
        callback.onBluetoothInit(success);
        if (!success) {
            return;
        }
        // The queue starts its worker thread as soon as it is constructed.
        connectionQueue = new ConnectionQueue();
        do {
            if (destroyed) {
                break;
            }
            StreamConnection streamConnection = null;
            try {
                // Blocks until a client connects; destroy closes the notifier to make this call
                // fail.
                streamConnection = notifier.acceptAndOpen();
            } catch (IOException ex) {
                // A failed accept, including the one caused by destroy, goes back to the top,
                // where the destroyed check ends the loop.
                continue;
            }
            connectionQueue.enqueue(streamConnection);
        } while (true);
    }

    /**
     * The order matters: the flag is set before the notifier closes so the failed accept in run
     * sees it and exits, thread.join returns only after that, and the queue is shut down last so
     * run can no longer enqueue into it.
     */
    void destroy() {
        System.out.println("-- destroy --");
        callback.logMessage("Server Destroy");
        destroyed = true;
        try {
            callback.logMessage("Set non discoverable!-1");
            // Failure to leave discoverable mode is logged and does not stop the teardown.
            localDevice.setDiscoverable(DiscoveryAgent.NOT_DISCOVERABLE);
        } catch (Exception e) {
            callback.logMessage("Set non discoverable!-2");
        }
        if (notifier != null) {
            try {
                callback.logMessage("Close1");
                notifier.close();
                callback.logMessage("Close2");
            } catch (IOException e) {
                callback.logMessage("-p-" + e);
            }
        }
        try {
            // Interruption while waiting is ignored and teardown continues.
            thread.join();
        } catch (InterruptedException e) {
        }
        if (connectionQueue != null) {
            callback.logMessage("-destroy-");
            // true makes shutdown wait for the worker thread to finish.
            connectionQueue.shutdown(true);
            callback.logMessage("-destroy2-");
        }
        connectionQueue = null;
    }

    // handles a received bluetooth message
    private void handleConnection(StreamConnection streamConnection) {
        // Runs on the queue worker with the connection still open; the worker closes it
        // afterwards.
        String cmd = readCommand(streamConnection);
        if (cmd == null) {
            return;
        }
        // Commands other than CONNECT or one starting with FART_PREFIX are read and dropped with
        // no reply.
        if (cmd.equals(Protocol.CONNECT)) {
            callback.logMessage("Connect -- ");
            // The same reply string is shown locally through onMessage and sent back to the
            // client.
            String reply = Protocol.CONNECTED + Protocol.FLAG_ONE;
            callback.onMessage(reply);
            sendResponse(streamConnection,reply);
        }
        else if (cmd.startsWith(Protocol.FART_PREFIX)) {
            // Everything after the first five characters is the payload logged and passed to
            // onMessage.
            callback.logMessage("Fart Baby " + cmd.substring(5, cmd.length()));
            System.out.println("Fart Baby " + cmd.substring(5, cmd.length()));
            callback.onMessage(cmd.substring(5, cmd.length()));
            sendResponse(streamConnection, Protocol.DONE);
        }
    }

    /**
     * Frames the reply as a two-byte big-endian length followed by the string's bytes; write(int)
     * keeps only the low eight bits, so a 300-character reply starts with 1 and 44 (1*256 + 44).
     * The length counts characters, not encoded bytes.
     */
    private void sendResponse(StreamConnection streamConnection, String response) {
        OutputStream out = null;
        try {
            out = streamConnection.openOutputStream();
            out.write(response.length() >> 8);
            out.write(response.length() & 0xFF);
            out.write(response.getBytes());
            out.flush();
        } catch (Exception ex) {
            // Send errors are only printed; the caller gets no signal.
            System.out.println(">>  " + ex);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ex1) {
                }
            }
        }
    }

    //reads a length-prefixed command (string) sent by the client
    private String readCommand(StreamConnection streamConnection) {
        // Returns null on any read failure, which handleConnection treats as no command. The
        // incoming length is a single byte, so a command has 1 to 255 bytes.
        String result = null;
        InputStream inputStream = null;
        try {
            inputStream = streamConnection.openInputStream();
            // read returns -1 at end of stream, so both a closed stream and a zero length are
            // rejected here.
            int commandLength = inputStream.read();
            if (commandLength <= 0) {
                throw new IOException("Can't read command length");
            }
            byte data[] = new byte[commandLength];
            int offset = 0;
            // read may return fewer bytes than asked, so it loops until the buffer is full; a
            // 10-byte command arriving as 4 then 6 bytes ends with offset 10.
            for (; offset != data.length;) {
                int read = inputStream.read(data, offset, data.length - offset);
                if (read == -1) {
                    throw new IOException("Can't read command data");
                }
                offset += read;
            }

            // Decoded with the platform default encoding.
            result = new String(data);
        } catch (IOException ex) {
            System.err.println(ex);
        }
        // Closed outside the try so it runs after both success and failure.
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
            }
        }
        return result;
    }

    // worker thread that serves the queued connections
    class ConnectionQueue implements Runnable {

        private Thread worker;
        /**
         * Connections waiting to be handled, oldest first; guarded by this queue's monitor.
         */
        private Vector pendingConnections;
        private boolean running;
        final BluetoothServer server;

        {
            // The instance initializer captures the enclosing server and starts the worker, so the
            // worker runs as soon as the queue is created.
            server = BluetoothServer.this;
            pendingConnections = new Vector();
            running = true;
            worker = new Thread(this);
            worker.start();
        }

        /**
         * Each pass waits until a connection is queued, then takes the oldest one and handles it
         * while holding the queue lock, so an enqueue from the accept thread waits until that
         * connection is done.
         */
        public void run() {
            do {
                if (server.destroyed) {
                    break;
                }
                // wait for pending connections if none available...
                synchronized (this) {
                    // notify from enqueue or shutdown ends the wait; an interrupt instead shuts
                    // the queue down from this thread.
                    if (pendingConnections.size() == 0) {
                        try {
                            wait();
                        } catch (InterruptedException e) {
                            System.err.println("Unexpected exception: " + e);
                            shutdown(false);
                            return;
                        }
                    }
                }

                // if it's shutdown time, break here
                StreamConnection connection = null;
                synchronized (this) {
                    // Rechecked after waking, because shutdown's notify wakes the worker with
                    // destroyed already set.
                    if (server.destroyed) {
                        break;
                    }
                    try {
                        // handle next pending connection
                        connection = (StreamConnection) pendingConnections.firstElement();
                        pendingConnections.removeElementAt(0);
                        server.handleConnection(connection);
                    } finally {
                        // The connection is closed in finally, even when handling throws.
                        if (connection != null) {
                            try {
                                connection.close();
                            } catch (Exception e) {
                            }
                        }
                    }
                }
            } while (true);
        }

        // enqueue a received connection
        void enqueue(StreamConnection streamConnection) {
            // Appends and wakes the waiting worker under the lock it waits on; notify without
            // holding it would throw IllegalMonitorStateException.
            synchronized (this) {
                pendingConnections.addElement(streamConnection);
                notify();
            }
            System.out.println("connection added -> " + streamConnection);
        }

        // shutdown the dispatching thread
        void shutdown(boolean wait) {
            // Wakes the worker and closes every connection still queued; when wait is true it then
            // blocks until the worker thread ends, which relies on destroyed already being set so
            // the woken worker leaves its loop.
            synchronized (this) {
                notify();
                // Removes from the front after each close until the vector is empty.
                for (; pendingConnections.size() != 0; pendingConnections.removeElementAt(0)) {
                    StreamConnection connection = (StreamConnection) pendingConnections.firstElement();
                    try {
                        connection.close();
                    } catch (IOException e) {
                    }
                }
            }
            try {
                worker.join();
            } catch (InterruptedException e) {
            }
        }
    }
}
