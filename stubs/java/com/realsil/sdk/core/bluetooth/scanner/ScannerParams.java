// Stand-in for the core SDK's scan parameters: the scan mechanism (17 = LE, otherwise classic
// discovery), the scan period and the filters a found device must pass.
package com.realsil.sdk.core.bluetooth.scanner;

import android.os.Parcel;
import android.os.Parcelable;

import com.realsil.sdk.core.bluetooth.scanner.compat.CompatScanFilter;

import java.util.ArrayList;
import java.util.List;

public class ScannerParams implements Parcelable {
    public static final int SCAN_MECHANISM_LE = 17;

    private int scanMechanism;
    private boolean connectable;
    private boolean nameNullable = true;
    private int rssiFilter = -1000;
    private String nameFilter;
    private String addressFilter;
    private long scanPeriod = 10000;
    private List<CompatScanFilter> scanFilters = new ArrayList<>();

    public ScannerParams() {
    }

    public ScannerParams(int scanMechanism) {
        this.scanMechanism = scanMechanism;
    }

    public int getScanMechanism() {
        return scanMechanism;
    }

    public void setScanMechanism(int scanMechanism) {
        this.scanMechanism = scanMechanism;
    }

    public void setConnectable(boolean connectable) {
        this.connectable = connectable;
    }

    public boolean isNameNullable() {
        return nameNullable;
    }

    public void setNameNullable(boolean nameNullable) {
        this.nameNullable = nameNullable;
    }

    public int getRssiFilter() {
        return rssiFilter;
    }

    public void setRssiFilter(int rssiFilter) {
        this.rssiFilter = rssiFilter;
    }

    public String getNameFilter() {
        return nameFilter;
    }

    public void setNameFilter(String nameFilter) {
        this.nameFilter = nameFilter;
    }

    public String getAddressFilter() {
        return addressFilter;
    }

    public void setAddressFilter(String addressFilter) {
        this.addressFilter = addressFilter;
    }

    public long getScanPeriod() {
        return scanPeriod;
    }

    public void setScanPeriod(long scanPeriod) {
        this.scanPeriod = scanPeriod;
    }

    public List<CompatScanFilter> getScanFilters() {
        return scanFilters;
    }

    public void setScanFilters(List<CompatScanFilter> scanFilters) {
        this.scanFilters = scanFilters != null ? scanFilters : new ArrayList<>();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(scanMechanism);
        dest.writeInt(connectable ? 1 : 0);
        dest.writeInt(nameNullable ? 1 : 0);
        dest.writeInt(rssiFilter);
        dest.writeString(nameFilter);
        dest.writeString(addressFilter);
        dest.writeLong(scanPeriod);
        dest.writeTypedList(scanFilters);
    }

    public static final Creator<ScannerParams> CREATOR = new Creator<ScannerParams>() {
        @Override
        public ScannerParams createFromParcel(Parcel in) {
            ScannerParams params = new ScannerParams(in.readInt());
            params.connectable = in.readInt() != 0;
            params.nameNullable = in.readInt() != 0;
            params.rssiFilter = in.readInt();
            params.nameFilter = in.readString();
            params.addressFilter = in.readString();
            params.scanPeriod = in.readLong();
            params.scanFilters = in.createTypedArrayList(CompatScanFilter.CREATOR);
            return params;
        }

        @Override
        public ScannerParams[] newArray(int size) {
            return new ScannerParams[size];
        }
    };
}
