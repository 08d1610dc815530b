/*
 * Empty type; the BiReport constructor that takes it ignores the value.
 */
package com.obvovo.analytics;

public class BiAccessMarker {
}
