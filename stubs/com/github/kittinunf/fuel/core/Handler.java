// Stand-in for com.github.kittinunf.fuel:fuel 1.x (the served 2.x has another API): the callback
// of Request.responseString, called on the main thread.
package com.github.kittinunf.fuel.core;

public interface Handler<T> {
    void success(Request request, Response response, T value);

    void failure(Request request, Response response, FuelError error);
}
