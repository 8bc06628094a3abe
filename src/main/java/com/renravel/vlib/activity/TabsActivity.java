/*
 * Declares an empty public class with no fields, methods or behaviour.
 */
package com.renravel.vlib.activity;

public class TabsActivity{
}
