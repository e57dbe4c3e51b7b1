package com.me.akm.onpremise.model;

/**
 * One API-key check: the key and URL of the request in, the key's id, login and scope group out
 * (filled by APIKeyValidations when the key is valid). Read and written as JSON by the callers.
 */
public class AuthDOModel {

    private String apiKey;
    private String requestURI;
    private Long apiKeyId;
    private Long loginId;
    private Integer scopeGroup;

    public String getApiKey() {
        return apiKey;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public String getRequestURI() {
        return requestURI;
    }

    public void setRequestURI(String requestURI) {
        this.requestURI = requestURI;
    }

    public Long getApiKeyId() {
        return apiKeyId;
    }

    public void setApiKeyId(Long apiKeyId) {
        this.apiKeyId = apiKeyId;
    }

    public Long getLoginId() {
        return loginId;
    }

    public void setLoginId(Long loginId) {
        this.loginId = loginId;
    }

    public Integer getScopeGroup() {
        return scopeGroup;
    }

    public void setScopeGroup(Integer scopeGroup) {
        this.scopeGroup = scopeGroup;
    }
}
