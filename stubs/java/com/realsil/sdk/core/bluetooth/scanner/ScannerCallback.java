// Stand-in for the core SDK's scanner callback: the hooks ScannerPresenter calls (empty; callers call super).
package com.realsil.sdk.core.bluetooth.scanner;

public abstract class ScannerCallback {
    public void onAutoScanTrigger() {
    }

    public void onNewDevice(ExtendedBluetoothDevice device) {
    }

    /** {@link ScannerPresenter#STATE_IDLE} or {@link ScannerPresenter#STATE_SCANNING}. */
    public void onScanStateChanged(int state) {
    }
}
