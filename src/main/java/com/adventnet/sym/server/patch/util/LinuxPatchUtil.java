/*
 * Declares an empty deprecated class with no fields or methods.
 */
package com.adventnet.sym.server.patch.util;

@Deprecated
public class LinuxPatchUtil {

}
