/*
 * Stand-in for Google Play in-app billing (the IabHelper sample utilities over the Play billing service), which
 * cannot run here: the inventory a query answers.
 */
package com.welrizo.google.util;

public class Inventory {
}
