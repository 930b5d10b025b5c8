// Stand-in for the core SDK's advertising-record parser: reads the AD structures (length, type, data) of a
// Bluetooth LE scan record for the service UUIDs (16/32/128-bit lists) and the local name.
package com.realsil.sdk.core.bluetooth.scanner;

import android.os.ParcelUuid;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class SpecScanRecord {
    private static final UUID BASE_UUID = UUID.fromString("00000000-0000-1000-8000-00805F9B34FB");

    private final List<ParcelUuid> serviceUuids;
    private final String deviceName;

    private SpecScanRecord(List<ParcelUuid> serviceUuids, String deviceName) {
        this.serviceUuids = serviceUuids;
        this.deviceName = deviceName;
    }

    /** The service UUIDs advertised, or null when the record has none. */
    public List<ParcelUuid> getServiceUuids() {
        return serviceUuids;
    }

    public String getDeviceName() {
        return deviceName;
    }

    /** Parses a raw scan record; null or a malformed record gives null. */
    public static SpecScanRecord parseFromBytes(byte[] record) {
        if (record == null) {
            return null;
        }
        List<ParcelUuid> uuids = new ArrayList<>();
        String name = null;
        int pos = 0;
        try {
            while (pos < record.length) {
                int length = record[pos++] & 0xFF;
                if (length == 0) {
                    break;
                }
                int type = record[pos] & 0xFF;
                int start = pos + 1;
                int dataLength = length - 1;
                switch (type) {
                    case 0x02: case 0x03:
                        parseUuids(record, start, dataLength, 2, uuids);
                        break;
                    case 0x04: case 0x05:
                        parseUuids(record, start, dataLength, 4, uuids);
                        break;
                    case 0x06: case 0x07:
                        parseUuids(record, start, dataLength, 16, uuids);
                        break;
                    case 0x08: case 0x09:
                        name = new String(record, start, dataLength, StandardCharsets.UTF_8);
                        break;
                    default:
                        break;
                }
                pos += length;
            }
        } catch (IndexOutOfBoundsException e) {
            return null;
        }
        return new SpecScanRecord(uuids.isEmpty() ? null : uuids, name);
    }

    private static void parseUuids(byte[] data, int start, int length, int size, List<ParcelUuid> out) {
        for (int i = start; i + size <= start + length; i += size) {
            if (size == 16) {
                long lsb = 0;
                long msb = 0;
                for (int b = 7; b >= 0; b--) {
                    lsb = (lsb << 8) | (data[i + b] & 0xFF);
                    msb = (msb << 8) | (data[i + 8 + b] & 0xFF);
                }
                out.add(new ParcelUuid(new UUID(msb, lsb)));
            } else {
                long value = 0;
                for (int b = size - 1; b >= 0; b--) {
                    value = (value << 8) | (data[i + b] & 0xFF);
                }
                out.add(new ParcelUuid(new UUID(BASE_UUID.getMostSignificantBits() + (value << 32),
                        BASE_UUID.getLeastSignificantBits())));
            }
        }
    }
}
