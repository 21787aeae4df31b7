/*
 * Declares QuantityAdapter, an empty class with no members or behaviour.
 */
package com.telsatra.adapter;

public class QuantityAdapter {
}
