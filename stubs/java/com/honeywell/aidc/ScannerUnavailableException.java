// Stand-in for the Honeywell scanner SDK's ScannerUnavailableException: the reader is closed or not there.
package com.honeywell.aidc;

public class ScannerUnavailableException extends Exception {
}
