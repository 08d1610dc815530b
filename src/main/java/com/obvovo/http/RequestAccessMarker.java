/*
 * Empty type; the HttpRequest2 constructor that takes it ignores the value.
 */
package com.obvovo.http;

public class RequestAccessMarker {
}
