/*
 * Runs Bluetooth discovery and messaging for the controller on a worker thread started by the
 * constructor. After the local device is set up, runDiscoveryLoop repeats rounds: an inquiry
 * collects devices, then a service search runs on one device at a time, and the found records are
 * grouped by advertised name and handed to the controller. The loop then waits. A message set by
 * setTarget is sent as one request with one reply, and a wake with no message starts a new round.
 * Stack callbacks and the public setters share state under this object's monitor and wake the
 * single waiting loop with notify.
 */
package com.fenvidex.fart;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.DataElement;
import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

/**
 * This class operates the low-level BT device functionality and abstracts this to be used by the controller.
 */
class BluetoothClient extends GameConstants implements Runnable,
		DiscoveryListener {

	/**
	 * Phase markers written as the loop moves from idle to inquiry to service search.
	 */
	private static final int STATE_IDLE = 0;
	private static final int STATE_INQUIRY = 1;
	private static final int STATE_SERVICE_SEARCH = 2;
	private int state = STATE_IDLE;
	private DiscoveryAgent agent;
	private MainController listener;
	private boolean stopRequested;
	private Thread worker;
	/** a list of discovered devices RemoteDevice */
	private Vector devices = new Vector();

	/** list of services that match the search criteria. ServiceRecord[] */
	private Vector services = new Vector();
	/**
	 * inquiry completion status, one of
	 * DiscoveryListener.INQUIRY_COMPLETED, INQUIRY_TERMINATED, or INQUIRY_ERROR
	 */
	private int inquiryResult;
	/**
	 * One slot per discovered device, indexed like devices; holds the id returned by
	 * searchServices and is set to -1 when that search's completion arrives.
	 */
	private int[] transactionIds;
	/**
	 * pendingMessage and targetRecord are written together under the lock by setTarget and read by
	 * exchangeWithServer on the worker thread; a non-null message is what makes the waiting loop
	 * send rather than rediscover.
	 */
	private String pendingMessage;
	private ServiceRecord targetRecord;
	private String response;
	private Hashtable servicesByName = new Hashtable();
	private boolean cancelRequested;
	private UUID[] searchUuids;
	private int[] attributeIds;

	int maxConnections = 0;
	int pendingSearches = 0;
	boolean ready = false;
	boolean busy = false;
	int currentIndex = 0;
	/**
	 * True makes the next searchServices reset services, the transaction slots and currentIndex;
	 * searchServices sets it back to true after starting a search, so each round starts at device
	 * 0.
	 */
	boolean firstSearch = true;

	BluetoothClient(MainController listener) {
		this.listener = listener;
		worker = new Thread(this);
		worker.start();
	}

	/**
	 * Any exception here, including parseInt on a missing bluetooth.sd.trans.max property, leaves
	 * btAvailable false; the controller is told either way, and without Bluetooth the thread ends.
	 */
	public void run() {
		boolean btAvailable = false;
		try {
			LocalDevice device = LocalDevice.getLocalDevice();
			device.setDiscoverable(discoverableMode);
			maxConnections = Integer.parseInt(LocalDevice
					.getProperty("bluetooth.sd.trans.max"));
			listener.logMessage("Max connections " + maxConnections);
			agent = device.getDiscoveryAgent();
			btAvailable = true;
		} catch (Exception e) {
		}
		listener.onBluetoothInit(btAvailable);
		if (btAvailable == false) {
			return;
		}
		// Filter for the service search.
		searchUuids = new UUID[2];
		searchUuids[0] = new UUID(0x1101);
		searchUuids[1] = serviceUuid;
		attributeIds = new int[1];
		attributeIds[0] = serviceNamesAttributeId;
		runDiscoveryLoop();
	}

	/**
	 * Called by the stack during inquiry; indexOf compares with equals, so a device reported twice
	 * is kept once.
	 */
	public void deviceDiscovered(RemoteDevice device, DeviceClass deviceClass) {
		boolean wantDevice = false;
		// only phones
		if (deviceClass.getMajorDeviceClass() == 0x200) {
			wantDevice = true;
		}
		if (wantDevice && devices.indexOf(device) == -1) {
			devices.addElement(device);
		}
	}

	/**
	 * The code is stored before notify so the wait in runInquiry, which loops while inquiryResult
	 * is -1, sees a real result and ends.
	 */
	public void inquiryCompleted(int result) {
		inquiryResult = result;
		listener.logMessage("inquiry " + result);
		synchronized (this) {
			notify();
		}
	}

	/**
	 * Records from every device searched in a round accumulate in services; the list is cleared
	 * only when searchServices starts a new round.
	 */
	public void servicesDiscovered(final int transactionId,
			final ServiceRecord[] servRecords) {
		
		for (int i = 0; i < servRecords.length; i++) {
			services.addElement(servRecords[i]);			
			listener.logMessage("* Service - " + servRecords[i] + " *");
		}
	}

	/**
	 * Searches run one device at a time: while devices remain after currentIndex, the next search
	 * starts here and the loop stays asleep. With three devices, completions at index 0 and 1
	 * start the searches at 1 and 2, and only the completion at index 2 falls through to mark its
	 * slot and notify.
	 */
	public void serviceSearchCompleted(final int transactionId, final int respCode) {
		
		if (currentIndex + 1 < devices.size()) { 
				searchNextDevice();
				return;
		}
		
	// find the index of the finished transaction
		int idx = -1;
		for (int i = 0; i < transactionIds.length; i++) {
			if (transactionIds[i] == transactionId) {
				idx = i;
				break;
			}
		}
		listener.logMessage("SSC-"+transactionId+"x"+respCode+"x"+idx);
		listener.logMessage("("+services.size()+")");

	// mark the transaction as finished
		if (idx == -1) {
			System.err.println("Unexpected transaction index: " + transactionId);
		} else {
			transactionIds[idx] = -1;
		}

		switch (respCode) {
		case DiscoveryListener.SERVICE_SEARCH_COMPLETED:
			listener.logMessage("SSC");
			break;
		case DiscoveryListener.SERVICE_SEARCH_TERMINATED:
			listener.logMessage("SST");
			break;
		case DiscoveryListener.SERVICE_SEARCH_ERROR:
			listener.logMessage("SSE");
			break;
		case DiscoveryListener.SERVICE_SEARCH_NO_RECORDS:
			listener.logMessage("SSNR");
			break;
		case DiscoveryListener.SERVICE_SEARCH_DEVICE_NOT_REACHABLE:
			listener.logMessage("SDNR");
			break;
		}

	// wake the waiting discovery loop
		synchronized (this) {
			notify();
		}
	}

	/**
	 * With no pending message, this wake breaks the message wait and starts a new discovery round.
	 */
	void setReady(boolean onOff) {
		ready = onOff;
		synchronized (this) {
			notify();
		}
	}

	void setTarget(String message, ServiceRecord record) {
		synchronized (this) {
			pendingMessage = message;
			targetRecord = record;
			notify();
		}
	}

	/**
	 * Each wait site checks stopRequested after waking, so the worker returns.
	 */
	void cancel() {
		synchronized (this) {
			stopRequested = cancelRequested = true;
			notify();
		}
	}

	/*****************************************************************************
	 * 
	 * Implementation
	 * 
	 ****************************************************************************/

	private synchronized void runDiscoveryLoop() {
		// This loop holds the lock throughout. Each wait() releases it so the discovery callbacks
		// and setTarget, setReady and cancel can notify this single waiter.
		while (!this.stopRequested) {
			state = STATE_IDLE;
			/* start inquiry */
			if (stopRequested)
				return;
			// False means stop, interruption or an unknown result; true, even when the inquiry
			// could not start, lets the loop run again.
			if (runInquiry() == false)
					return;
			// With no devices or no matching services the loop goes round to a fresh inquiry.
			if (devices.size() != 0) {				

				if (searchServices() == false) {
					return;
				}
				if (services.size() != 0) {		
					listener.logMessage("Search for serivces done");
					// The controller's answer decides whether the worker waits for messages; false
					// goes straight to another round.
					if (reportServices() == true) {
						while (true) {
							try {
								wait();
							} catch (InterruptedException ex) {
								System.err.println("Unexpected interuption: " + ex);
								return;
							}
							if (stopRequested) {
								return;
							} else // received external message
							if (pendingMessage != null) {
								try {
									exchangeWithServer();
								} catch (IOException ex) {
									listener.onCommError(ex);
								}
								// Cleared whether the exchange succeeded or failed, so each wake
								// with a message causes at most one exchange.
								pendingMessage = null;
							} else // no message: start a new search
							{
								break;
							}
						}
					}
				}
			}
		}
	}

	/** runs device search itself */
	private boolean runInquiry() {
		this.state = STATE_INQUIRY;
		this.devices.removeAllElements();
		// -1 until inquiryCompleted sets the result, so another notify does not end the wait
		inquiryResult = -1;

		try {
			agent.startInquiry(DiscoveryAgent.GIAC, this);
		} catch (BluetoothStateException ex) {
			System.err
					.println("Can't start inquiry now: " + ex);
			listener.onSearchError("Can't start device search");
			return true; // allow restart
		}

		// wait inquiry completion
		try {
			while (inquiryResult == -1 && !stopRequested) wait();
		} catch (InterruptedException ex) {
			System.err.println("Unexpected interuption: "
					+ ex);
			return false;
		}

		if (stopRequested)
			return false;

		switch (inquiryResult) {
		case DiscoveryListener.INQUIRY_COMPLETED:
			if (devices.size() == 0) {
				listener.onSearchError("No devices in range");
			}
			break;
		// Reports the error, then falls through so both error and termination discard partly
		// discovered devices.
		case DiscoveryListener.INQUIRY_ERROR:
			listener.onSearchError("Device discovering error...");
		case DiscoveryListener.INQUIRY_TERMINATED:
			/* removing invalid devices */
			devices.removeAllElements();
			break;
		default:
			System.err.println("system error: unexpected device discovery code: "
									+ inquiryResult);
			// An unknown code stops the whole client through cancel.
			cancel();
			return false;
		}

		return true;
	}
	
	/**
	 * Runs on the stack's callback thread from serviceSearchCompleted, whose check that
	 * currentIndex+1 is in range keeps elementAt and the transactionIds slot in bounds after the
	 * increment.
	 */
	private void searchNextDevice() { 
		currentIndex ++;
		final RemoteDevice device = (RemoteDevice) devices.elementAt(currentIndex);
		
		// start searching for services
		try {
				listener.logMessage("SearchNext:"+currentIndex + " " + devices.size());
				transactionIds[currentIndex] = agent.searchServices(attributeIds, searchUuids, device, this);
				pendingSearches++;
		} catch (BluetoothStateException ex) {
			String msg = "";
			pendingSearches--;
			try {
				msg = "Q" + device.getFriendlyName(false);
			} catch (Exception e) {
				msg = "QError " + e;
			}
			// no completion callback follows, so wake the waiting loop here
			synchronized (this) {
				notify();
			}
		}
	}

	private boolean searchServices() {

		/* services searching */
		if (firstSearch) {
						
			// The first pass clears old services, sizes transactionIds to the device list, which
			// is indexed by currentIndex, and starts currentIndex again at the first device.
			state = STATE_SERVICE_SEARCH;
			services.removeAllElements();
			currentIndex = 0;
			
			// will store transaction IDs
			transactionIds = new int[devices.size()];	

			firstSearch = false;
		}
		
		final RemoteDevice device = (RemoteDevice) devices.elementAt(currentIndex);
		
		// start searching for services

		try {
				// Only the search for currentIndex starts here; the rest are chained from
				// serviceSearchCompleted.
				transactionIds[currentIndex] = agent.searchServices(attributeIds, searchUuids, device, this);
				listener.logMessage("Search:" + transactionIds[currentIndex]);
				pendingSearches++;
		} catch (BluetoothStateException ex) {
			String msg = "";
			try {
				msg = "Q" + device.getFriendlyName(false);
			} catch (Exception e) {
				msg = "QError " + e;
			}
			// Returning true after a failed start sends the loop to another round instead of
			// stopping.
			listener.onSearchError("Can't search services.");
			return true;
		}
		
		
		firstSearch = true;
		listener.logMessage("- " + firstSearch);
		if (!firstSearch) {
			listener.onSearchError("Can't search services.");
			return true;
		} 

		// wait service search completion
		try {
			listener.logMessage("Waiting here!");
			// One wait covers the whole chain, woken by the last device's completion, a failed
			// start in searchNextDevice or another notify on this object.
			wait();
		} catch (InterruptedException ex) {
			System.err.println("Unexpected interuption: "
					+ ex);
			return false;
		}
		listener.logMessage("Awake the beast!");

		if (stopRequested)
			return false;  

		if (services.size() == 0) {
			listener.onSearchError("No proper services were found");
		}
		return true;
	}

	private boolean reportServices() {
		servicesByName.clear();
		listener.logMessage("o-o");

		for (int i = 0; i < services.size(); i++) {

			final ServiceRecord record = (ServiceRecord) services
					.elementAt(i);
			
			// Logs every attribute of each record; a value that fails to print is logged by the
			// catch instead.
			int[] idrecords = record.getAttributeIDs();
			for (int s=0; s< idrecords.length; s++) {
				try {
					listener.logMessage("PUSR-" + idrecords[s] + " >> " + s + " " + record.getAttributeValue(idrecords[s]).getValue() + "*" );
				} catch (Exception ex) { 				
					System.out.println("DONKEY --> " + idrecords[s] + " " + record.getAttributeValue(idrecords[s]) );
				
				}
			};
				
			
			final DataElement paramsDE = record.getAttributeValue(serviceNamesAttributeId);
			
			if (paramsDE == null) {
				System.err.println("Unexpected service - missed attribute");
				try {
					listener.logMessage("missing attribute " + record.getHostDevice().getFriendlyName(true));
				} catch (Exception e){
					listener.logMessage(e.getMessage());
				}
				listener.logMessage("missing attribute ") ;
				continue;
			}
			 
				// map each advertised name to its record, or to a Vector of records
				final Enumeration en = (Enumeration) paramsDE.getValue();
				try {
				while (en.hasMoreElements()) {
					final DataElement paramDE = (DataElement) en
							.nextElement();
					final String key = (String) paramDE.getValue();
					// If records r1 and r2 both list the name "chat", the first put stores r1 and
					// the second turns the entry into a Vector [r1, r2]; a third record appends to
					// that Vector.
					Object val = servicesByName.get(key);
					if (val != null) {
						if (val instanceof ServiceRecord) {
							final Vector array = new Vector();
							array.addElement(val);
							val = array;
						}
						((Vector) val).addElement(record);
					} else {
						val = record;
					}
					servicesByName.put(key, val);
				}
				} catch (Exception e) { 
				
					// A bad element skips the rest of that record's names; names already added
					// stay in the table.
					continue;
				}

		}
		return listener.onServicesDiscovered(servicesByName);

	}

	private void exchangeWithServer() throws IOException {
		String connectionString = null;

		StreamConnection conn = null;
		try {
			// Security parameter 0 is ServiceRecord.NOAUTHENTICATE_NOENCRYPT, and false means
			// master role is not required.
			connectionString = targetRecord.getConnectionURL(0, false);
			conn = (StreamConnection) Connector.open(connectionString);
		} catch (IOException ex) {
			System.err.println("Note: can't connect to: "
							+ connectionString);
			throw ex;
		}

		try {
			int length = pendingMessage.length();

			final OutputStream os = conn.openOutputStream();
			// OutputStream.write(int) sends only the low eight bits, so the prefix is one byte; a
			// 5-character message goes out as 5 followed by its bytes.
			os.write(length); 	
			os.write(pendingMessage.getBytes());
			os.close();
		} catch (IOException ex) {
			System.err.println("Can't write to server for: "
					+ connectionString);
			// force closing since we do not read the response, then rethrow so the loop reports
			// it through onCommError
			try {
				conn.close();
			} catch (IOException ignore) {
			}
			throw ex;
		}

		try {
			final InputStream in = conn.openInputStream();
			int result = 0;

			// two-byte big-endian length prefix
			int h1 = in.read();
			h1 <<= 8;
			h1 |= in.read();
			// Bytes 0x01 then 0x2C give 256+44 = 300; end of stream on the first byte makes h1
			// negative, and a zero length is also rejected.
			int length = h1;
			if (length <= 0) {
				throw new IOException("Can't read a length");
			}
			byte[] data = new byte[length];
			int offset = 0;
			// read may return fewer bytes than asked, so offset advances by each count until it
			// equals the length, and then the text goes to onRemoteMessage.
			for (;;) {
				if (offset == data.length) { // done
					in.close();
					this.response = new String(data);
					listener.onRemoteMessage(this.response);
					break;
				}
				result = in.read(data, offset, data.length - offset);
				if (result == -1) {
					throw new IOException("Can't read a response data");
				}
				offset += result;
			}
		} catch (Exception ex) {
		} finally {
			// Closes the connection on every path out of the read phase.
			if (conn != null) {
				try {
					conn.close();
				} catch (Exception ignore) {
				}
			}
		}
	}
}
