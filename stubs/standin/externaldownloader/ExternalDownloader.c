/*
 * Stand-in for the native external download tool (ExternalDownloader_32.dll /
 * ExternalDownloader_64.dll) that ExternalDLLTool loads through JNA. The real tool signs in to
 * access.redhat.com and microsoft.com, which this machine does not reach: each export takes the
 * callers' JSON text and answers, in the tool's JSON form, that the site could not be reached
 * (Status "1"), so its callers run their failure path. Build with build.sh.
 */
#include <stdio.h>

static char answer[512];

static const char *unreachable(const char *site) {
    snprintf(answer, sizeof(answer),
             "{\"Status\":\"1\",\"RemarkMessage\":\"%s could not be reached from this machine\","
             "\"Cookie\":\"--\",\"CheckSum\":\"--\",\"CheckSumType\":\"--\",\"LastModifiedTime\":\"--\","
             "\"Path\":\"--\",\"Remarks\":\"%s could not be reached from this machine\"}", site, site);
    return answer;
}

const char *validateNomination(const char *request) {
    return unreachable("access.redhat.com");
}

const char *downloadRedHatPackage(const char *request) {
    return unreachable("access.redhat.com");
}

const char *getWinDownloadPackageUrl(const char *request) {
    return unreachable("www.microsoft.com");
}
