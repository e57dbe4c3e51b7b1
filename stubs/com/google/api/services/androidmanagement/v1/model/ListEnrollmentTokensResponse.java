// Stand-in for the Android Management API model ListEnrollmentTokensResponse, which the newest
// google-api-services-androidmanagement served here (v1-rev20211122-1.32.1) does not have yet:
// one page of an enterprise's enrollment tokens and the token of the next page, mapped from the
// API's JSON like the library's own models.
package com.google.api.services.androidmanagement.v1.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

import java.util.List;

public final class ListEnrollmentTokensResponse extends GenericJson {

    @Key
    private List<EnrollmentToken> enrollmentTokens;

    @Key
    private String nextPageToken;

    public List<EnrollmentToken> getEnrollmentTokens() {
        return enrollmentTokens;
    }

    public ListEnrollmentTokensResponse setEnrollmentTokens(List<EnrollmentToken> enrollmentTokens) {
        this.enrollmentTokens = enrollmentTokens;
        return this;
    }

    public String getNextPageToken() {
        return nextPageToken;
    }

    public ListEnrollmentTokensResponse setNextPageToken(String nextPageToken) {
        this.nextPageToken = nextPageToken;
        return this;
    }
}
