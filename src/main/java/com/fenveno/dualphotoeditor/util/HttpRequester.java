/*
 * Keeps one response string from setResponse until getResponse; it is null before the first set.
 */
package com.fenveno.dualphotoeditor.util;

/**
 * Holds a server response body between receiving and parsing it.
 */
public class HttpRequester {
    private String response;

    public void setResponse(String response) {
        this.response = response;
    }

    public String getResponse() {
        return response;
    }
}
