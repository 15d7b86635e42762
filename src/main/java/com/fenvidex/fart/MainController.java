/*
 * Turns every menu press in the app into a state change and then shows the screen for that state.
 * onItemAction compares the pressed item with the fields of each screen, updates the static
 * currentState and returnState, and starts or stops sounds or Bluetooth host or client sessions.
 * It always ends with showCurrentScreen, which maps the pair of states to a canvas. returnState
 * records where sub-screens return to and also selects which play screen STATE_PLAY shows.
 * Bluetooth callbacks update the connection screen and lastMessageTime, a Repeater heartbeat is
 * started on CONNECTED1, and checkTimeout drops a link that has been silent for longer than
 * timeoutMillis.
 */
package com.fenvidex.fart;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.bluetooth.ServiceRecord;
import javax.microedition.lcdui.Display;

import com.fenvidex.Capabilities;
import com.fenvidex.CommandListener;
import com.fenvidex.DebugPanel;
import com.fenvidex.ImageCache;
import com.fenvidex.Item2;
import com.fenvidex.ItemListener;
import com.fenvidex.ScrollListener;
import com.fenvidex.TextItem;

/**
 * <code>MainController</code> is the main player-facing controller, a class
 * responsible for choosing which screen is visible at any given time.
 */
public class MainController implements ItemListener, ScrollListener, CommandListener {

    Display display = null;
    FarterMidlet midlet = null;
    HelpScreen helpScreen = null;
    MainMenu mainMenu = null;
    ServerMenu serverMenu = null;
    /**
     * Created on the first Host or Join and then reused, which is why both paths call
     * setServerMode and reset on it.
     */
    ConnectionScreen connectionScreen = null;
    MenuScreen modeMenu = null;
    ControllerScreen weaponsMenu = null;
    FartCameraScreen cameraMenu = null;
    VideoCanvas gameCanvas = null;
    WeaponSelectScreen buttonMenu = null;
    DebugPanel debugLog = null;
    RandomPlayMenu randomPlayMenu = null;
    DelayScreen delayScreen = null;
    /**
     * A new server session is created on every Host press; Cancel on the connection screen
     * destroys it.
     */
    BluetoothServer serverSession = null;
    /**
     * A new client is created on each Join press and after a client timeout. It is set to null
     * when a search is cancelled or fails.
     */
    BluetoothClient serviceClient = null;
    SoundPlayer soundManager = new SoundPlayer(5, this);

    /**
     * State codes. STATE_PLAY is 6 although it is declared last; no state uses 0, which is
     * currentState's value until the constructor runs.
     */
    private static int STATE_MAIN_MENU = 1;
    public static int STATE_MODE_MENU = 2;
    public static int STATE_CAMERA_MENU = 3;
    public static int STATE_SERVER_MENU = 4;
    public static int STATE_WEAPONS = 5;
    public static int STATE_LET_IT_RIP = 7;
    public static int STATE_BUTTONS = 8;
    public static int STATE_SERVER_WAIT = 9;
    public static int STATE_CLIENT_WAIT = 10;
    public static int STATE_DEBUG = 11;
    public static int STATE_HELP = 12;
    public static int STATE_PLAY = 6;
    /**
     * Static, so the state is shared by every instance and outlives any single controller.
     */
    private static int currentState = 0;
    /**
     * Where STATE_BUTTONS and its Cancel return to, and which play screen STATE_PLAY shows:
     * MODE_MENU gives the countdown screen, CAMERA_MENU the video canvas, and any other value the
     * random-play screen.
     */
    private static int returnState = 0;
    private static boolean isServer = false;
    private static boolean gotRemoteCommand = false;
    
    Repeater heartbeat = null;

    /**
     * -1 means no peer has been heard from. The CONNECTED1 handlers treat -1 as first contact, and
     * timeouts and Done put it back to -1.
     */
    long lastMessageTime = -1;
    /**
     * The heartbeat is built with half this value, 2500 ms.
     */
    int timeoutMillis = 5000;

    /**
     * Last record passed to connectTo or sendFartCommand. Client-mode weapon buttons send to it,
     * and checkTimeout reconnects to it.
     */
    ServiceRecord selectedService = null;
    
    public MainController( FarterMidlet midlet, Display display ) {
        this.midlet = midlet;
        this.display = display;
        // MainMenu calls getCapabilities(), which reads midlet, so midlet must be assigned before this
        // line.
        mainMenu = new MainMenu( this );
        
        // sounds.txt is a comma-separated list; entry N is registered against /images/N.png
        InputStream is = getClass().getResourceAsStream("/sounds/sounds.txt");
        DataInputStream dis = new DataInputStream(is);
        try {
            int num = dis.available();
            byte[] bytes = new byte[num];
            dis.read(bytes, 0, num);
            String sounds = new String(bytes);
            // With "a,b,c" the loop registers image 1 to "a" and image 2 to "b", stops when no
            // comma is left, and the line after the loop registers image 3 to "c"; text with no
            // comma registers only image 1.
            int index = 1;
            int currentPoint = 0;
            int nextIndex = sounds.indexOf(',');
            while (nextIndex != -1) {
                soundManager.register("/images/" + index + ".png", sounds.substring(currentPoint, nextIndex));
                currentPoint = nextIndex+1;
                nextIndex = sounds.indexOf(',', currentPoint);
                index++;
            }
            soundManager.register("/images/" + index + ".png", sounds.substring(currentPoint, sounds.length()));
        } catch (IOException ex) {
            // A read failure is only printed; the remaining screens are still built below.
            System.out.println("-->" + ex + "<--");
        }
        modeMenu = new MenuScreen( this );
        weaponsMenu = new ControllerScreen( this );
        cameraMenu = new FartCameraScreen( this );
        buttonMenu = new WeaponSelectScreen( this );
        randomPlayMenu = new RandomPlayMenu(this);
        delayScreen = new DelayScreen(this);
        // Nothing is displayed here; the main menu appears once showCurrentScreen or
        // returnToMainMenu runs.
        currentState = STATE_MAIN_MENU;
    }
    
    public void playMenuSound() {
        // start receives the state constant. returnState is set first so that STATE_PLAY later
        // maps to the camera screen.
        returnState = STATE_CAMERA_MENU;
        soundManager.start(returnState);
    }
    
    public boolean isSoundPlaying() {
        return soundManager.isPlaying();
    }
    
    /**
     * Matches the pressed item by identity, in a fixed order, and runs at most one branch. Screens
     * built lazily are null-checked before their fields are compared; randomPlayMenu, delayScreen,
     * modeMenu and cameraMenu are built in the constructor. showCurrentScreen runs even when no
     * branch matched, which simply shows the current state again.
     */
    public void onItemAction( TextItem item ) {
        if (item == mainMenu.helpItem) {
            currentState = STATE_HELP;
            returnState = STATE_HELP;
        }
        else if (item == mainMenu.letItRipItem) {
            // STATE_PLAY with returnState LET_IT_RIP falls through to the random-play screen in
            // showCurrentScreen.
            currentState = STATE_PLAY;
            returnState = STATE_LET_IT_RIP;
            soundManager.start(returnState);
        } else if (item == mainMenu.timedTrumpsItem) {
            if (modeMenu == null) {
                modeMenu = new MenuScreen(this);
            }
            currentState = STATE_MODE_MENU;
        } else if (item == mainMenu.movingTargetItem) {
            if (cameraMenu == null) {
                cameraMenu = new FartCameraScreen( this );     
            }
            currentState = STATE_CAMERA_MENU;
        } else if (item == mainMenu.playWeaponsItem) {
            if (weaponsMenu == null) {
                weaponsMenu = new ControllerScreen(this);
            }
            weaponsMenu.setControllerMode(false);
            currentState = STATE_WEAPONS;
        } else if (item == mainMenu.blueFartItem) {
            if (serverMenu == null) {
                serverMenu = new ServerMenu(this);
            }
            currentState = STATE_SERVER_MENU;
        } else if (item == mainMenu.exitItem) {
            midlet.notifyDestroyed();
        } else if (item == randomPlayMenu.stopItem) {
            currentState = STATE_MAIN_MENU;
            soundManager.stop();
        } else if (item == delayScreen.cancelButton) {
            currentState = STATE_MAIN_MENU;
            soundManager.stop();
        } else if (serverMenu != null && item == serverMenu.joinItem) {
            currentState = STATE_SERVER_WAIT;
            isServer = false;
            if (connectionScreen == null) {
                connectionScreen = new ConnectionScreen(this, isServer);
            }
            connectionScreen.setServerMode(isServer);
            connectionScreen.reset();
            serviceClient = new BluetoothClient(this);
            serviceClient.setReady(false);
        } else if (serverMenu != null && item == serverMenu.hostItem) {
            // Hosting waits for clients, hence CLIENT_WAIT. The server session is started before
            // the screen is shown.
            currentState = STATE_CLIENT_WAIT;
            isServer = true;
            serverSession = new BluetoothServer(this);
            if (connectionScreen == null) {
                connectionScreen = new ConnectionScreen(this, isServer);
            }
            connectionScreen.setServerMode(isServer);
            connectionScreen.reset();
        } else if (serverMenu != null && item == serverMenu.backItem) {
            currentState = STATE_MAIN_MENU;
        } else if (connectionScreen != null && item == connectionScreen.cancelItem) {
            if (isServer) {
                logMessage("BFL null and cancel and server");
                currentState = STATE_MAIN_MENU;
                serverSession.destroy();
            } else {
                logMessage("BFL null and cancel and not server");
                if (connectionScreen.serviceFound) {
                    logMessage("Connect to server");
                    connectTo(connectionScreen.service);
                }
                else {
                    logMessage("destroy server");
                    currentState = STATE_MAIN_MENU;
                    if (serviceClient != null) {
                        serviceClient.cancel();
                        serviceClient = null;
                    }
                }
            }
        } else if (connectionScreen != null && item == connectionScreen.debugItem) {
            currentState = STATE_DEBUG;
        } else if (weaponsMenu != null && item == weaponsMenu.button1) {
            if (weaponsMenu.isControllerMode()) {
                sendFartCommand(selectedService,0);
            } else {
                soundManager.playDelayed(0);
            }
        } else if (weaponsMenu != null && item == weaponsMenu.button2) {
            if (weaponsMenu.isControllerMode()) {
                sendFartCommand(selectedService,1);
            } else {
                soundManager.playDelayed(1);
            }
        } else if (weaponsMenu != null && item == weaponsMenu.button3) {
            if (weaponsMenu.isControllerMode()) {
                sendFartCommand(selectedService,2);
            } else {
                soundManager.playDelayed(2);
            }
        } else if (weaponsMenu != null && item == weaponsMenu.button4) {
            if (weaponsMenu.isControllerMode()) {
                sendFartCommand(selectedService,3);
            } else {
                soundManager.playDelayed(3);
            }
        } else if (weaponsMenu != null && item == weaponsMenu.button5) {
            if (weaponsMenu.isControllerMode()) {
                sendFartCommand(selectedService,4);
            } else {
                soundManager.playDelayed(4);
            }
        } else if (weaponsMenu != null && item == weaponsMenu.button6) {
            if (weaponsMenu.isControllerMode()) {
                sendFartCommand(selectedService,5);
            } else {
                soundManager.playDelayed(5);
            }
        } else if (weaponsMenu != null && item == weaponsMenu.button7) {
            if (weaponsMenu.isControllerMode()) {
                sendFartCommand(selectedService,6);
            } else {
                soundManager.playDelayed(6);
            }
        } else if (weaponsMenu != null && item == weaponsMenu.button8) {
            if (weaponsMenu.isControllerMode()) {
                sendFartCommand(selectedService,7);
            } else {
                soundManager.playDelayed(7);
            }
        } else if (weaponsMenu != null && item == weaponsMenu.button9) {
            if (weaponsMenu.isControllerMode()) {
                sendFartCommand(selectedService,8);
            } else {
                soundManager.playDelayed(8);
            }
        } else if (weaponsMenu != null && item == weaponsMenu.doneButton) {
            currentState = STATE_MAIN_MENU;
            weaponsMenu.canvas.setSelectedIndex(4);
            if (serviceClient != null) {
                serviceClient.cancel();
                heartbeat.stop();
                lastMessageTime = -1;
            }
        } else if (modeMenu != null && item == modeMenu.goButton) {
            currentState = STATE_PLAY;
            returnState = STATE_MODE_MENU;
            soundManager.playRepeated(returnState, modeMenu.delaySelector.getValue());
            getDelayScreen().setCountdown(modeMenu.delaySelector.getValue());
        } else if (modeMenu != null && item == modeMenu.cancelButton) {
            currentState = STATE_MAIN_MENU;
        } else if (cameraMenu != null && item == cameraMenu.goButton) {
            currentState = STATE_PLAY;
            returnState = STATE_CAMERA_MENU;
        } else if (cameraMenu != null && item == cameraMenu.cancelButton) {
            currentState = STATE_MAIN_MENU;
        } else if (cameraMenu != null && item == cameraMenu.chooseWeaponButton) {
            if (buttonMenu == null) {
                buttonMenu = new WeaponSelectScreen(this);
            }
            returnState = STATE_CAMERA_MENU;
            currentState = STATE_BUTTONS;
        } else if (modeMenu != null && item == modeMenu.chooseWeaponButton) {
            if (buttonMenu == null) {
                buttonMenu = new WeaponSelectScreen(this);
            }
            returnState = STATE_MODE_MENU;
            currentState = STATE_BUTTONS;
        } else if (buttonMenu != null && item == buttonMenu.cancelButton) {
            // Cancel returns without changing the selection.
            currentState = returnState;
        } else if (buttonMenu != null && item == buttonMenu.button1) {
            soundManager.select(0);
            modeMenu.goButton.setButtonImage(ImageCache.loadImage("/images/button1.png"));
            cameraMenu.goButton.setButtonImage(ImageCache.loadImage("/images/button1.png"));
            currentState = returnState;
        } else if (buttonMenu != null && item == buttonMenu.button2) {
            soundManager.select(1);
            modeMenu.goButton.setButtonImage(ImageCache.loadImage("/images/button2.png"));
            cameraMenu.goButton.setButtonImage(ImageCache.loadImage("/images/button2.png"));
            currentState = returnState;
        } else if (buttonMenu != null && item == buttonMenu.button3) {
            soundManager.select(2);
            modeMenu.goButton.setButtonImage(ImageCache.loadImage("/images/button3.png"));
            cameraMenu.goButton.setButtonImage(ImageCache.loadImage("/images/button3.png"));
            currentState = returnState;
        } else if (buttonMenu != null && item == buttonMenu.button4) {
            soundManager.select(3);
            modeMenu.goButton.setButtonImage(ImageCache.loadImage("/images/button4.png"));
            cameraMenu.goButton.setButtonImage(ImageCache.loadImage("/images/button4.png"));
            currentState = returnState;
        } else if (buttonMenu != null && item == buttonMenu.button5) {
            soundManager.select(4);
            modeMenu.goButton.setButtonImage(ImageCache.loadImage("/images/button5.png"));
            cameraMenu.goButton.setButtonImage(ImageCache.loadImage("/images/button5.png"));
            currentState = returnState;
        } else if (buttonMenu != null && item == buttonMenu.button6) {
            soundManager.select(5);
            modeMenu.goButton.setButtonImage(ImageCache.loadImage("/images/button6.png"));
            cameraMenu.goButton.setButtonImage(ImageCache.loadImage("/images/button6.png"));
            currentState = returnState;
        } else if (buttonMenu != null && item == buttonMenu.button7) {
            soundManager.select(6);
            modeMenu.goButton.setButtonImage(ImageCache.loadImage("/images/button7.png"));
            cameraMenu.goButton.setButtonImage(ImageCache.loadImage("/images/button7.png"));
            currentState = returnState;
        } else if (buttonMenu != null && item == buttonMenu.button8) {
            soundManager.select(7);
            modeMenu.goButton.setButtonImage(ImageCache.loadImage("/images/button8.png"));
            cameraMenu.goButton.setButtonImage(ImageCache.loadImage("/images/button8.png"));
            currentState = returnState;
        } else if (buttonMenu != null && item == buttonMenu.button9) {
            soundManager.select(8);
            modeMenu.goButton.setButtonImage(ImageCache.loadImage("/images/button9.png"));
            cameraMenu.goButton.setButtonImage(ImageCache.loadImage("/images/button9.png"));
            currentState = returnState;
        }
        showCurrentScreen();
    }
    
    /**
     * Most branches set repaintNeeded, request a redraw and then make the canvas current. The
     * three STATE_PLAY branches are tested in order: mode menu, camera, then any other
     * returnState.
     */
    public void showCurrentScreen() {
        if (currentState == STATE_MAIN_MENU) {
            mainMenu.menuCanvas.repaintNeeded = true;
            mainMenu.menuCanvas.requestRedraw();
            display.setCurrent(mainMenu.menuCanvas);
        } else if (currentState == STATE_HELP) {
            if (helpScreen == null) {
                helpScreen = new HelpScreen(this);
            }
            helpScreen.menu.repaintNeeded = true;
            helpScreen.menu.requestRedraw();
            display.setCurrent(helpScreen.menu);
        } else if (currentState == STATE_SERVER_MENU) {
            serverMenu.canvas.repaintNeeded = true;
            serverMenu.canvas.requestRedraw();
            display.setCurrent(serverMenu.canvas);
        } else if (currentState == STATE_WEAPONS) {
            weaponsMenu.canvas.repaintNeeded = true;
            weaponsMenu.canvas.requestRedraw();
            display.setCurrent(weaponsMenu.canvas);
        } else if (currentState == STATE_CAMERA_MENU) {
            cameraMenu.screen.repaintNeeded = true;
            cameraMenu.screen.requestRedraw();
            display.setCurrent(cameraMenu.screen);
        } else if (currentState == STATE_MODE_MENU) {
            modeMenu.canvas.repaintNeeded = true;
            modeMenu.canvas.requestRedraw();
            display.setCurrent(modeMenu.canvas);
        } else if (currentState == STATE_PLAY && returnState == STATE_MODE_MENU) {
            delayScreen.canvas.repaintNeeded = true;
            delayScreen.canvas.requestRedraw();
            display.setCurrent(delayScreen.canvas);
        } else if (currentState == STATE_PLAY && returnState == STATE_CAMERA_MENU) {
            // The video canvas and its capture are created once; later visits only restart the
            // frame loop.
            if (gameCanvas == null){
                gameCanvas = new VideoCanvas(this);
                gameCanvas.setFullScreenMode(true);    
                gameCanvas.startCapture("");
            }
            gameCanvas.startFrameLoop();
            display.setCurrent(gameCanvas);
        } else if (currentState == STATE_PLAY) {
            randomPlayMenu.randomPlayCanvas.repaintNeeded = true;
            randomPlayMenu.randomPlayCanvas.requestRedraw();
            display.setCurrent(randomPlayMenu.randomPlayCanvas);
        } else if (currentState == STATE_BUTTONS) {
            // Passes returnState itself, STATE_CAMERA_MENU (3) or STATE_MODE_MENU (2), rather than
            // an item index.
            buttonMenu.setSelectedIndex(returnState);
            buttonMenu.canvas.requestRedraw();
            display.setCurrent(buttonMenu.canvas);
        } else if (currentState == STATE_CLIENT_WAIT || currentState == STATE_SERVER_WAIT) {
            connectionScreen.canvas.repaintNeeded = true;
            connectionScreen.canvas.requestRedraw();
            display.setCurrent(connectionScreen.canvas);
        } else if (currentState == STATE_DEBUG) {
            if (debugLog == null) {
                // logMessage creates debugLog when it is missing, so debugLog is non-null on the
                // next line.
                logMessage("Start");
            }
            debugLog.canvas.requestRedraw();
            display.setCurrent(debugLog.canvas);
        }
    }
    
    public void returnToMainMenu() {
        currentState = STATE_MAIN_MENU;
        showCurrentScreen();
    }
    
    public DelayScreen getDelayScreen() {
        return delayScreen;
    }

    public void onBluetoothInit( boolean success ) {
        System.out.println( "---> Bluetooth Initialization done ? " + success );
        logMessage("---> Bluetooth Initialization done ? " + success );
    }

    /**
     * Host side. CONNECTED1 refreshes lastMessageTime and shows the "connected" status only on
     * first contact. Any other message is parsed as a sound index, so "3" shows the label for
     * index 3 and plays it, while a non-numeric message makes Integer.parseInt throw
     * NumberFormatException.
     */
    public void onMessage( String msg ) {
        if (msg.equals("CONNECTED1")) {
           if (lastMessageTime == -1) {
                connectionScreen.setStatus(connectionScreen.getDeviceName() + " connected");
            }
            lastMessageTime = System.currentTimeMillis();
            if (heartbeat == null) {
                heartbeat = new Repeater(this, timeoutMillis/2);
            }
            // The flag is cleared before the thread starts, so repeated CONNECTED1 messages start
            // one heartbeat thread rather than one per message.
            if (heartbeat.stopped) {
                heartbeat.stopped = false;
                new Thread(heartbeat).start();
            }
        } else {
            lastMessageTime = System.currentTimeMillis();
            String label = soundManager.getLabel(Integer.parseInt(msg));
            connectionScreen.setStatus("Playing : " + label);
            soundManager.playDelayed(Integer.parseInt(msg));
        }
    }
    
    /**
     * On the server, the timeout is only checked while waiting for clients. On the client, CONNECT
     * is resent on every call that finds the server still in time.
     */
    public void checkTimeout() {
        if (isServer) {
          if (currentState != STATE_CLIENT_WAIT) {
                return;
            }
          // Example: with the last message at t=10000, a check at t=16000 times out because
          // 10000+5000 < 16000; with lastMessageTime -1 any check times out.
          System.out.println(lastMessageTime + " Server : " + (lastMessageTime + timeoutMillis) + " " + System.currentTimeMillis());
          if ((lastMessageTime + timeoutMillis < System.currentTimeMillis())) {
              lastMessageTime = -1;
              System.out.println("Server We have timed out! stop the thread ");
              connectionScreen.setStatus("Awaiting farting clients, press fire to cancel");
              heartbeat.stop();
              connectionScreen.canvas.repaintNeeded = true;
              connectionScreen.canvas.requestRedraw();
              display.setCurrent(connectionScreen.canvas);
          }
      } else {
          // On a client timeout the screen is reset, the old client is cancelled, and a fresh
          // client marked ready takes its place before the connection screen is shown.
          if ((lastMessageTime + timeoutMillis < System.currentTimeMillis())) {
              lastMessageTime = -1;
              connectionScreen.setStatus("Connection Lost: Searching for fart servers...");
              connectionScreen.reset();
              heartbeat.stop();
              connectionScreen.canvas.repaintNeeded = true;
              connectionScreen.canvas.requestRedraw();
              serviceClient.cancel();
              serviceClient = new BluetoothClient(this);
              serviceClient.setReady(true);
              display.setCurrent(connectionScreen.canvas);
          } else {
              // still in time: keep the link (once timed out, a failing CONNECT would overwrite the status)
              connectTo(selectedService);
          }
      }
    }
    
    /**
     * Client side. The first CONNECTED1 switches to the weapons screen in controller mode, so its
     * buttons send commands instead of playing locally. Later ones only refresh the time, and the
     * heartbeat is started if it is stopped.
     */
    public void onRemoteMessage( String msg ) {
        if (msg.equals("CONNECTED1")) {
            if (lastMessageTime == -1) {
                System.out.println("Connected 1 last connected is -1 setting to value and displaying play weapons");
                lastMessageTime = System.currentTimeMillis();
                if (weaponsMenu == null) {
                    weaponsMenu = new ControllerScreen(this);
                }
                weaponsMenu.setControllerMode(true);
                weaponsMenu.canvas.repaintNeeded = true;
                weaponsMenu.canvas.requestRedraw();
                currentState = STATE_WEAPONS;
                display.setCurrent(weaponsMenu.canvas);
            } else {
                lastMessageTime = System.currentTimeMillis();
            }
            if (heartbeat == null) {
                heartbeat = new Repeater(this, timeoutMillis/2);
            }
            if (heartbeat.stopped) {
                heartbeat.stopped = false;
                new Thread(heartbeat).start();
            }
        } else {
            // Any other message only counts as proof the link is alive.
            lastMessageTime = System.currentTimeMillis();
            gotRemoteCommand = true;
        }
    }
    
    public void onCommError( IOException ex ) {
        logMessage( "BTComms Error " + ex.getMessage() );
        connectionScreen.setStatus( "A problem has occured with the server." );
    }
    
    /**
     * Ignores discovery results while the screen is in host mode and always returns true.
     */
    public boolean onServicesDiscovered( Hashtable serviceHash ) {
        if (!connectionScreen.serverMode) {
            connectionScreen.onServicesDiscovered(serviceHash);
        }
        return true; 
    }
    
    /**
     * Shows the error text, stops the heartbeat if one exists, and drops the client, so the next
     * Join builds a new one.
     */
    public void onSearchError( String errorStr ) {
        System.out.println( "---> informSearchError " + errorStr );
        logMessage( "informSearchError - " + errorStr );
        connectionScreen.setStatus( errorStr );
        if (heartbeat != null) {
            heartbeat.stop();
        }
        serviceClient.cancel();
        serviceClient = null;
    }
    
    /**
     * Creates the debug panel on first use, so every log path can call this without a null check.
     */
    public void logMessage( String msg ) {
        if (debugLog == null) {
            debugLog = new DebugPanel();
        }
        debugLog.showMessage( msg );
    }
    
    /**
     * Calls debugLog directly, so logMessage must have run at least once before; serviceClient
     * must also be non-null. The client sends the command string built from FART_PREFIX and the
     * index.
     */
    public void sendFartCommand( ServiceRecord selected, int val ) {
        debugLog.showMessage( Protocol.FART_PREFIX + val);
        selectedService = selected;
        serviceClient.setTarget(Protocol.FART_PREFIX + val, selected);
    }
    
    /**
     * Records the target for later timeout reconnects and hands CONNECT to the client, which does
     * the sending.
     */
    public void connectTo( ServiceRecord selected ) {
        selectedService = selected;
        serviceClient.setTarget(Protocol.CONNECT, selected);
        System.out.println("Command sent");
    }
    
    public void onScroll(Item2 item, int difference) {
    }
    
    public Capabilities getCapabilities() {
        return midlet.capabilities;
    }
    
    /**
     * Updates the status only on the host while a link is live, meaning lastMessageTime is not -1.
     */
    public void announceConnected() {
        if (lastMessageTime != -1 && isServer) {
            connectionScreen.setStatus(connectionScreen.getDeviceName() + " connected");
            
        }
    }
    
    /**
     * Only the "Main Menu" command is handled; others are ignored.
     */
    public void onCommand(String cmd) {
        if (cmd.equals("Main Menu")) {
            currentState = STATE_MAIN_MENU;
            showCurrentScreen();
        }
    }
}
