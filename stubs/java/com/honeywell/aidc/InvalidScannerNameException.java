// Stand-in for the Honeywell scanner SDK's InvalidScannerNameException: no reader of that name.
package com.honeywell.aidc;

public class InvalidScannerNameException extends Exception {
}
