/*
 * Builds and updates the multiplayer connection status screen: a title, a status line, and Cancel
 * and Debug buttons on one full-screen menu whose buttons report presses to the controller. The
 * controller sets host or join wording through the constructor or setServerMode and calls reset
 * before each attempt. It feeds discovery results into onServicesDiscovered, which keeps a
 * matching service record and relabels Cancel as Connect. The controller later reads serviceFound
 * and service to decide whether a Cancel press connects or aborts, and calls getDeviceName to name
 * the peer.
 */
package com.fenvidex.fart;

import java.util.Hashtable;
import java.util.Vector;

import javax.bluetooth.ServiceRecord;

import com.fenvidex.BitmapFont;
import com.fenvidex.ImageCache;
import com.fenvidex.TextItem;
import com.fenvidex.TextPanel;
import com.fenvidex.VerticalMenu;

/**
 * <code>ConnectionScreen</code> simple screen that displays the status of a multiplayer mode connection attempt.
 */


public class ConnectionScreen {
    
    /**
     * The menu the controller puts on the display during the SERVER_WAIT and CLIENT_WAIT states.
     */
    public VerticalMenu canvas;
    protected TextItem cancelItem = new TextItem("Cancel");
    protected TextItem debugItem = new TextItem("Debug");
    protected TextPanel titleLabel = null;
    protected TextPanel statusLabel = null;
    protected boolean serverMode = false;
    /**
     * Set true only in onServicesDiscovered, after the host's friendly name has been read; reset
     * clears it. The controller reads true as "Cancel now means Connect".
     */
    protected boolean serviceFound = false;
    private MainController controller;
    /**
     * Holds the record chosen from the last discovery; it stays set until reset runs, even across
     * later discovery calls.
     */
    ServiceRecord service = null;

    private String deviceName = null;
    
    public ConnectionScreen( MainController controller, boolean serverMode ) {
        canvas = new VerticalMenu();
        this.controller = controller;
        this.serverMode = serverMode;
        BitmapFont font = BitmapFont.getFont("/images/fontSmall.png",8,10,16,17,16,16,4,4);
        titleLabel = new TextPanel(160, 25, font, "BLUEFART (TM)"  , 0xffffff, 1, 0, 0, 0, 2, 0xffffff, canvas);
        // setServerMode uses the same two status strings, so a change to one wording belongs in
        // both places.
        if (serverMode) {
            statusLabel = new TextPanel(160, 45, font, "Awaiting farting clients, press fire to cancel"  , 0xffffff, 1, 0, 0, 0, 2, 0xffffff, canvas);
        } else {
            statusLabel = new TextPanel(160, 45, font, "Searching for fart servers..."  , 0xffffff, 1, 0, 0, 0, 2, 0xffffff, canvas);
        }
        canvas.setBackground(ImageCache.loadImage("/images/bg.png"));
        canvas.addItem(titleLabel);
        canvas.addItem(statusLabel);
        canvas.addItem(cancelItem);
        canvas.addItem(debugItem);
        cancelItem.setImage(ImageCache.loadImage("/images/pointer.png"));
        cancelItem.setImages(ImageCache.loadImage("/images/button.png"));
        cancelItem.addActionListener(controller);
        debugItem.setImage(ImageCache.loadImage("/images/pointer.png"));
        debugItem.setImages(ImageCache.loadImage("/images/button.png"));
        debugItem.addActionListener(controller);
        canvas.setCentered(false);
        canvas.setSelectedIndex(0);
        canvas.setFullScreenMode(true);
    }
    
    public void setServerMode(boolean serverMode) {
        this.serverMode = serverMode;
        if (serverMode) {
            statusLabel.setText(new StringBuffer("Awaiting farting clients, press fire to cancel"));
        } else {
            statusLabel.setText(new StringBuffer("Searching for fart servers..."));
        }
        // Marking the panel dirty and passing it to onChange lets the menu redraw the new text;
        // setStatus uses the same pair of steps.
        statusLabel.dirty = true;
        canvas.onChange(statusLabel);
    }

    /**
     * Leaves the status text alone and clears only the found-service state, so a Cancel press on a
     * new attempt aborts instead of connecting to a record from an earlier search.
     */
    public void reset() {
        cancelItem.setLabel("Cancel");
        serviceFound = false;
        service = null;
        deviceName = null;
    }

    /**
     * Reads the name again on each call and caches it in deviceName. It falls back to "Device"
     * when no service is held or the lookup throws; getFriendlyName(false) asks for the locally
     * known name rather than querying the remote device.
     */
    public String getDeviceName() {
        if (service != null) {
            try {
                deviceName = service.getHostDevice().getFriendlyName(false);
            } catch (Exception ex) {
                deviceName = "Device";
            }
        } else {
            deviceName = "Device";
        }
        return deviceName;
    }

    public void setStatus(String status) {
        statusLabel.setText(new StringBuffer(status));
        statusLabel.dirty = true;
        canvas.onChange(statusLabel);
    }

    /**
     * The hash value under GameConstants.serviceName may be a Vector, whose element 0 is taken, or
     * a single ServiceRecord. Any other value is only logged, and an exception such as an empty
     * Vector is caught and logged; both leave service as it was.
     */
    public void onServicesDiscovered(Hashtable serviceHash) {
        try {
            Object obj = serviceHash.get(GameConstants.serviceName);
            if (obj instanceof Vector) {
                service = (ServiceRecord) ((Vector) obj).elementAt(0);
            } else if (obj instanceof ServiceRecord) {
                service = (ServiceRecord) serviceHash.get(GameConstants.serviceName);
            } else {
                controller.logMessage("Obj " + obj);
            }
        } catch (Exception ex) {
            controller.logMessage("ex " + ex);
        }
        // A record kept from an earlier call also passes this test, because only reset clears
        // service.
        if (service != null) {
            controller.logMessage("Service Found!");
            try {

                // The name is read while the status string is built, so if it throws, the Connect
                // label and serviceFound below are skipped and Cancel still aborts.
                statusLabel.setText(new StringBuffer("Service Found " + service.getHostDevice().getFriendlyName(false)));
                cancelItem.setLabel("Connect");
                serviceFound = true;
            } catch (Exception ex) {
                System.out.println("ex --> " + ex);
                statusLabel.setText(new StringBuffer("Service Found: error on friendly name"));
            }
        } else {
            statusLabel.setText(new StringBuffer("No services found, sorry"));
            controller.logMessage("Service Not Found!");
        }
        // Unlike setStatus, this path repaints the whole canvas instead of calling onChange, since
        // both the button and the status panel may have changed.
        cancelItem.dirty = true;
        statusLabel.dirty = true;
        canvas.repaint();
    }



}
