// Stand-in for com.github.kittinunf.fuel:fuel 1.x (the served 2.x has another API): the status
// of an answered request; statusCode is -1 when no answer arrived.
package com.github.kittinunf.fuel.core;

public class Response {
    final String url;
    final int statusCode;
    final String responseMessage;

    Response(String url, int statusCode, String responseMessage) {
        this.url = url;
        this.statusCode = statusCode;
        this.responseMessage = responseMessage;
    }

    @Override
    public String toString() {
        return "<-- " + statusCode + " (" + url + ") " + responseMessage;
    }
}
