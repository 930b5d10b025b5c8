// Stands in for the chip maker's DFU engine parse result; filled by FirmwareLoaderX.
package com.realsil.sdk.dfu.model;

import com.realsil.sdk.dfu.image.BaseBinInputStream;
import com.realsil.sdk.dfu.image.SubFileInfo;

import java.util.ArrayList;
import java.util.List;

public class BinInfo {
    public String fileName;
    public boolean isPackFile;
    public int icType;
    public int version;
    /** One stream a sub-file, in table order. */
    public List<BaseBinInputStream> mBinInputStreams = new ArrayList<>();
    /** Every sub-file of the table (a single image has one). */
    public ArrayList<SubFileInfo> subFileInfos = new ArrayList<>();
}
