-- Patch REST API: columns its classes read and write on tables made in sym-core2.sql and sym-patch-server.sql (so named to load after them).
-- An uploaded patch binary (PatchUploadUtil.addUploadedPatch writes them; the uploaded-patches JSON reads TYPE and EXTERNAL_DOWNLOAD_URL)
ALTER TABLE UploadedPatchDetails ADD COLUMN IF NOT EXISTS FILE_ID BIGINT;
ALTER TABLE UploadedPatchDetails ADD COLUMN IF NOT EXISTS EXTERNAL_DOWNLOAD_URL VARCHAR(2000);
ALTER TABLE UploadedPatchDetails ADD COLUMN IF NOT EXISTS SIZE BIGINT;
ALTER TABLE UploadedPatchDetails ADD COLUMN IF NOT EXISTS TYPE INTEGER;
ALTER TABLE UploadedPatchDetails ADD COLUMN IF NOT EXISTS UPLOADED_TIME BIGINT;
ALTER TABLE UploadedPatchDetails ADD COLUMN IF NOT EXISTS UPLOADED_BY BIGINT;
ALTER TABLE UploadedPatchDetails ADD COLUMN IF NOT EXISTS REMARKS VARCHAR(2000);
ALTER TABLE UploadedPatchDetails ADD COLUMN IF NOT EXISTS REMARKS_ARGS VARCHAR(2000);
-- the patch's file name in each language, which the uploaded-patches JSON gives the agents
ALTER TABLE PMPatchLocation ADD COLUMN IF NOT EXISTS PATCHNAME VARCHAR(500);
-- the application kind of each patch (patch database); Office click-to-run looks for stored patches of "office"
CREATE TABLE IF NOT EXISTS PMPatchAppType (PATCHID BIGINT PRIMARY KEY, APPTYPE VARCHAR(100));
