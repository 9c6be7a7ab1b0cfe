/*
 * Callback to start code scanning and to receive a scanned barcode string.
 */
package com.cyralia.onepulse.listeners;

public interface ScanCodeListener {
    void startScanningCode();
    void useBarcode(String barcode);
}
