package com.adventnet.mfw;

/*
 * Stand-in for the platform module framework's console (com.adventnet.mfw.ConsoleOut): messages the
 * server shows on the console it was started from.
 */
public class ConsoleOut {

    public static void println(String message) {
        System.out.println(message);
    }
}
