package com.adventnet.sym.server.announcement.standalone;

import com.adventnet.sym.server.announcement.factory.DCAPIAnnouncementInterface;

/**
 * The announcement executor of a standalone server.
 */
public class DCAPIAnnouncementExecutor implements DCAPIAnnouncementInterface {
}
