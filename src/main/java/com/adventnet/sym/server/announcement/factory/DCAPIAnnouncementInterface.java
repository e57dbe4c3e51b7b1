package com.adventnet.sym.server.announcement.factory;

/**
 * The announcement executor of a server role, chosen by AnnouncementFactoryProvider.
 */
public interface DCAPIAnnouncementInterface {
}
