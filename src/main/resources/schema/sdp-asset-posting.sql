-- Help-desk inventory posting (SDPInvDataProcessor): which computers' full asset data the help desk
-- has, and whether it asked for a full scan; the same for the cloud help desk.
CREATE TABLE IF NOT EXISTS DCSDPAssetPostStatus (RESOURCE_ID BIGINT PRIMARY KEY, IS_FULL_SCAN_NEEDED BOOLEAN);
CREATE TABLE IF NOT EXISTS SDPODAssetStatus (RESOURCE_ID BIGINT PRIMARY KEY);
CREATE TABLE IF NOT EXISTS SDPODAssetProcessedDetails (RESOURCE_ID BIGINT PRIMARY KEY, NEXT_SCAN_STATUS BIGINT);
