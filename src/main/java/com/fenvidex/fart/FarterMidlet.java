/*
 * Drives the MIDlet lifecycle. The first startApp shows a splash screen, creates Capabilities and
 * the MainController, then shows the main menu canvas. Later startApp calls, such as resuming
 * after a pause, only ask the controller to redisplay its current screen. destroyApp shuts down
 * the controller's client and server session when they exist.
 */
package com.fenvidex.fart;

import com.fenvidex.Capabilities;
import com.fenvidex.ImageCache;
import com.fenvidex.SplashScreen;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class FarterMidlet extends MIDlet {

	public MainController controller = null;

	public Display display;
	public Capabilities capabilities = null;
	SplashScreen splashScreen = null;

	public void startApp() {
		// controller is null only on the first start, so setup runs once.
		if (controller == null) {
			display = Display.getDisplay(this);
			Image splashImage = ImageCache.loadImage("/images/splash.png");
			Image splashHorImage = ImageCache.loadImage("/images/splash2.png");
			splashScreen = new SplashScreen(display, splashImage, splashHorImage, 2000L);
			display.setCurrent(splashScreen);
			capabilities = new Capabilities();
			controller = new MainController(this, display); 
			display.setCurrent(controller.mainMenu.menuCanvas);
		} else {
			controller.showCurrentScreen();
		}

	}

	public void pauseApp() {
	}

	/**
	 * cancel sets the client's stop flags and wakes its worker so discovery ends.
	 */
	public void destroyApp(boolean unconditional) {
		if (controller != null) {
			if (controller.serviceClient != null) {
				controller.serviceClient.cancel();
			}
			if (controller.serverSession != null) {
				controller.serverSession.destroy();
			}
		}
	}
}
