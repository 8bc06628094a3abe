// Stand-in for com.github.kittinunf.fuel:fuel 1.x (the served 2.x has another API): the failure
// handed to Handler.failure; toString names its cause.
package com.github.kittinunf.fuel.core;

public class FuelError extends Exception {
    FuelError(Exception cause) {
        super(cause);
    }
}
