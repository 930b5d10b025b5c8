/*
 * Empty default bodies let a listener override only the notification it needs.
 */
package vendorclient;

import com.realsil.sdk.bbpro.model.DeviceInfo;

/**
 * What VendorClient decodes: a changed DeviceInfo field (indicator) and the ACK of a command
 * (operation id, status 0 = done). Ids are listed in VendorClient.
 */
public abstract class VendorModelCallback {
    public void onIndicatorChanged(int indicator, DeviceInfo deviceInfo) {
    }

    public void onOperationComplete(int operation, byte status) {
    }
}
