package com.adventnet.sym.server.patch.util;

/**
 * Service packs of the patch downloads; the download helper keeps one.
 */
public class ServicePackHandler {
}
