-- Tables of the sym-server part (server core, inventory, tools, discovery, web client).

-- Reports the report scheduler published; ReportRedirect streams the file of one.
CREATE TABLE IF NOT EXISTS PublishedReport (
    REPORT_ID BIGINT PRIMARY KEY,
    REPORT_PATH VARCHAR(1000) NOT NULL
);
