// Stands in for the chip maker's DFU engine file parser. The file format is this project's own,
// described in the README (Firmware update): header, sub-file table, payloads, CRC-32.
package com.realsil.sdk.dfu.image;

import com.realsil.sdk.dfu.DfuException;
import com.realsil.sdk.dfu.model.BinInfo;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.zip.CRC32;

public final class FirmwareLoaderX {
    static final int HEADER_SIZE = 16;
    static final int ENTRY_SIZE = 11;

    public static BinInfo loadImageBinInfo(LoadParams params) throws DfuException {
        File file = params.filePath == null ? null : new File(params.filePath);
        byte[] bytes;
        try {
            bytes = Files.readAllBytes(file.toPath());
        } catch (IOException | RuntimeException e) {
            throw new DfuException("cannot read " + params.filePath, DfuException.ERROR_FILE_NOT_FOUND);
        }
        ByteBuffer buf = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        if (bytes.length < HEADER_SIZE || buf.getInt(0) != 0x46544242 /* "BBTF" */ || (bytes[7] & 0xFF) == 0) {
            throw new DfuException("not a firmware file", DfuException.ERROR_FILE_FORMAT);
        }
        BinInfo info = new BinInfo();
        info.fileName = file.getName();
        info.icType = bytes[4] & 0xFF;
        int otaVersion = bytes[5] & 0xFF;
        info.isPackFile = bytes[6] != 0;
        int count = bytes[7] & 0xFF;
        info.version = buf.getInt(8);
        int crc = buf.getInt(12);
        int offset = HEADER_SIZE + count * ENTRY_SIZE;
        for (int i = 0; i < count && offset <= bytes.length; i++) {
            buf.position(HEADER_SIZE + i * ENTRY_SIZE);
            SubFileInfo sub = new SubFileInfo();
            sub.icType = info.icType;
            sub.otaVersion = otaVersion;
            sub.bitNumber = buf.get() & 0xFF;
            sub.binId = buf.getShort() & 0xFFFF;
            sub.version = buf.getInt();
            sub.size = buf.getInt();
            if (!info.isPackFile) {
                info.version = sub.version; // a single image's version is its own, not the file's
            }
            if (sub.size < 0 || offset + sub.size > bytes.length) {
                offset = -1;
                break;
            }
            sub.data = java.util.Arrays.copyOfRange(bytes, offset, offset + sub.size);
            offset += sub.size;
            info.subFileInfos.add(sub);
            info.mBinInputStreams.add(sub.getBinInputStream(info.icType));
        }
        if (offset != bytes.length) {
            throw new DfuException("sizes do not add up to the file length", DfuException.ERROR_FILE_LENGTH);
        }
        CRC32 crc32 = new CRC32();
        crc32.update(bytes, HEADER_SIZE + count * ENTRY_SIZE, bytes.length - HEADER_SIZE - count * ENTRY_SIZE);
        if ((int) crc32.getValue() != crc) {
            throw new DfuException("checksum mismatch", DfuException.ERROR_FILE_CHECKSUM);
        }
        if (params.icCheckEnabled && info.icType != params.primaryIcType) {
            throw new DfuException("ic type " + info.icType, DfuException.ERROR_IC_NOT_MATCH);
        }
        return info;
    }
}
