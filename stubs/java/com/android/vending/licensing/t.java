/*
 * Stand-in for the licence server's client library: the policy that a licence check consults.
 * The stand-in server never grants a licence, so the policy holds no state.
 */
package com.android.vending.licensing;

public class t {
}
