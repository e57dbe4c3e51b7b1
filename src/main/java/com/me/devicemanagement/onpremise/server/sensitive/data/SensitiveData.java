package com.me.devicemanagement.onpremise.server.sensitive.data;

/**
 * A part of the server that keeps sensitive data (passwords, keys) and masks it wherever it may
 * have been written in plain form; SensitiveDataHandler runs each once the server has started.
 */
public interface SensitiveData {

    void handleSensitiveData() throws Exception;
}
