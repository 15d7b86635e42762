/*
 * Receives the soft key label that MenuScreen sends as a command.
 */
package com.fenvidex;

public interface CommandListener {
    public void onCommand(String command);

}
