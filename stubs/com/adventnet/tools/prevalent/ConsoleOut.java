package com.adventnet.tools.prevalent;

/**
 * Stand-in for the platform tools' console (com.adventnet.tools.prevalent.ConsoleOut): a line
 * written to the server's console (standard output), which the service wrapper keeps in its log.
 */
public class ConsoleOut {
    public static void println(String message) {
        System.out.println(message);
    }
}
