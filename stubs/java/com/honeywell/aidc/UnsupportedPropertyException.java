// Stand-in for the Honeywell scanner SDK's UnsupportedPropertyException: a reader property the device does not know.
package com.honeywell.aidc;

public class UnsupportedPropertyException extends Exception {
}
