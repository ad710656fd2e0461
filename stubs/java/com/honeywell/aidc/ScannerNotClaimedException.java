// Stand-in for the Honeywell scanner SDK's ScannerNotClaimedException: the reader is used without claim().
package com.honeywell.aidc;

public class ScannerNotClaimedException extends Exception {
}
