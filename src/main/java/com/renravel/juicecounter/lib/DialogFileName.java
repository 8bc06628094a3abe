/*
 * Declares an empty class with no fields or methods.
 */
package com.renravel.juicecounter.lib;

public class DialogFileName {
}
