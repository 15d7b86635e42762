package com.fenvidex.fart;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.bluetooth.DataElement;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.io.StreamConnectionNotifier;

import com.intel.bluetooth.BlueCoveImpl;

/**
 * A second phone on BlueCove's emulated air in this JVM, played with plain JSR-82 calls on a
 * device of its own; the MIDlet's threads use the first device.
 */
class OtherPhone {

    static final UUID FARTS = new UUID("4af244c22f8f46d6b8ba64595b0fd7e1", false);

    /** Every call runs on this thread, which holds the second device. */
    private final ExecutorService radio = Executors.newSingleThreadExecutor();
    private Object device;
    final List<String> heard = new Vector<String>();
    private StreamConnectionNotifier notifier;

    /** Call before the MIDlet starts: the air in this JVM and the MIDlet's device on it. */
    static void air() throws Exception {
        System.setProperty("bluecove.stack", "emulator");
        System.setProperty("bluecove.emu.rmiRegistryPort", "0");
        // a connect to a server that is closing waits this long, not two minutes
        System.setProperty("bluecove.connect.timeout", "10000");
        BlueCoveImpl.useThreadLocalBluetoothStack();
        BlueCoveImpl.setDefaultThreadBluetoothStackID(BlueCoveImpl.getThreadBluetoothStackID());
    }

    <T> T on(Callable<T> call) throws Exception {
        return radio.submit(() -> {
            if (device == null) {
                device = BlueCoveImpl.getThreadBluetoothStackID();
            }
            BlueCoveImpl.setThreadBluetoothStackID(device);
            return call.call();
        }).get();
    }

    String name() throws Exception {
        return on(() -> LocalDevice.getLocalDevice().getFriendlyName());
    }

    /** The URL of the FARTS service of a phone in range, searching until one offers it. */
    String find() throws Exception {
        String[] url = new String[1];
        Phone.waitFor(() -> (url[0] = on(() -> LocalDevice.getLocalDevice().getDiscoveryAgent()
                .selectService(FARTS, ServiceRecord.NOAUTHENTICATE_NOENCRYPT, false))) != null);
        return url[0];
    }

    /** Sends a command as the MIDlet's client does and returns the answer. */
    String send(String url, String command) throws Exception {
        return on(() -> {
            StreamConnection link = (StreamConnection) Connector.open(url);
            try {
                OutputStream out = link.openOutputStream();
                out.write(command.length());
                out.write(command.getBytes());
                out.flush();
                InputStream in = link.openInputStream();
                byte[] answer = read(in, (in.read() << 8) | in.read());
                out.close();
                in.close();
                return new String(answer);
            } finally {
                link.close();
            }
        });
    }

    static byte[] read(InputStream in, int length) throws IOException {
        byte[] data = new byte[length];
        for (int got = 0; got < length; got += in.read(data, got, length - got)) {
            // read on
        }
        return data;
    }

    /** Hosts the FARTS service as the MIDlet's server does, answering what it hears. */
    void host() throws Exception {
        notifier = on(() -> {
            LocalDevice local = LocalDevice.getLocalDevice();
            local.setDiscoverable(DiscoveryAgent.GIAC);
            StreamConnectionNotifier server = (StreamConnectionNotifier) Connector.open("btspp://localhost:" + FARTS + ";name=FartServer");
            DataElement names = new DataElement(DataElement.DATSEQ);
            names.addElement(new DataElement(DataElement.STRING, "FARTS"));
            local.getRecord(server).setAttributeValue(0x4321, names);
            return server;
        });
        Thread answering = new Thread(() -> {
            BlueCoveImpl.setThreadBluetoothStackID(device);
            try {
                while (true) {
                    StreamConnection link = notifier.acceptAndOpen();
                    InputStream in = link.openInputStream();
                    String command = new String(read(in, in.read()));
                    heard.add(command);
                    String answer = command.equals("CONNECT") ? "CONNECTED1" : "DONE";
                    OutputStream out = link.openOutputStream();
                    out.write(0);
                    out.write(answer.length());
                    out.write(answer.getBytes());
                    out.close();
                    in.close();
                    link.close();
                }
            } catch (Exception e) {
                // the host stopped
            }
        });
        answering.setDaemon(true);
        answering.start();
    }

    void stopHosting() throws Exception {
        on(() -> {
            notifier.close();
            LocalDevice.getLocalDevice().setDiscoverable(DiscoveryAgent.NOT_DISCOVERABLE);
            return null;
        });
    }
}
