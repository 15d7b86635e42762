package com.fenvidex.fart;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.impl.ButtonName;
import org.microemu.device.j2se.J2SEButton;
import org.microemu.device.j2se.J2SEDeviceButtonsHelper;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.device.DeviceFactory;

/**
 * The MIDlet JAR run by MicroEmulator with no window, through its MIDlet class loader, and the
 * phone's keys. The MIDlet's classes live in that loader, so they are read by reflection.
 */
class Phone {

    static MIDlet start() throws Exception {
        Headless.main(new String[] {"--quiet", "target/farter.jar"});
        waitFor(() -> MIDletBridge.getCurrentMIDlet() != null && isMenu(current(), "Exit"));
        return MIDletBridge.getCurrentMIDlet();
    }

    static Object current() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent();
    }

    static void press(ButtonName name) {
        J2SEButton button = J2SEDeviceButtonsHelper.getButton(name);
        J2SEInputMethod input = (J2SEInputMethod) DeviceFactory.getDevice().getInputMethod();
        input.buttonPressed(button, '\0');
        input.buttonReleased(button, '\0');
    }

    static void press(ButtonName name, int times) {
        for (int i = 0; i < times; i++) {
            press(name);
        }
    }

    /** Presses DOWN until the menu's highlighted item is the one with this label, then FIRE. */
    static void choose(String label) throws Exception {
        for (int i = 0; i < 10 && !label.equals(text(selected())); i++) {
            press(ButtonName.DOWN);
        }
        press(ButtonName.SELECT);
    }

    static Object selected() throws Exception {
        Object screen = current();
        Vector focusable = (Vector) get(screen, "focusableItems");
        return focusable.elementAt(((Integer) get(screen, "selectedIndex")).intValue());
    }

    /** What an item shows: a button's label or a panel's text. */
    static String text(Object item) throws Exception {
        try {
            return (String) get(item, "label");
        } catch (NoSuchFieldException e) {
            return get(item, "text").toString();
        }
    }

    static List<String> texts(Object screen) throws Exception {
        List<String> result = new ArrayList<String>();
        for (Object item : (Vector) get(screen, "items")) {
            result.add(text(item));
        }
        return result;
    }

    static boolean isMenu(Object screen, String text) {
        try {
            return screen != null && texts(screen).contains(text);
        } catch (Exception e) {
            return false;
        }
    }

    static Object get(Object target, String name) throws Exception {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(target);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }
}
