/*
 * Shows the sub-images found in a firmware file as RecyclerView rows with a bit number, size, type
 * name, an optional bank label and a formatted version. Each SubFileInfo carries its own icType,
 * which decides whether the type and size come from the bit number or from the bin ID. To format
 * the version, a bind opens the entry's bin stream, reads its otaVersion, builds an
 * ImageVersionWrapper and closes the stream. The stream comes from assets or another source
 * according to fileLocation, and every bind of a row opens it again.
 */
package com.realsil.sdk.dfu.support.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.realsil.sdk.core.logger.ZLogger;
import com.realsil.sdk.dfu.image.BaseBinInputStream;
import com.realsil.sdk.dfu.image.BinIndicator;
import com.realsil.sdk.dfu.image.ImageVersionWrapper;
import com.realsil.sdk.dfu.image.SubFileInfo;
import com.realsil.sdk.dfu.support.R;
import com.realsil.sdk.support.base.BaseRecyclerViewAdapter;

import java.io.IOException;
import java.util.ArrayList;

public final class SubFileAdapter extends BaseRecyclerViewAdapter<SubFileInfo, SubFileAdapter.SubFileViewHolder> {

    public SubFileAdapter(Context context, ArrayList<SubFileInfo> entityList) {
        super(context, entityList);
    }

    @Override
    public SubFileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = getLayoutInflater().inflate(R.layout.rtk_dfu_itemview_sub_file_info, parent, false);
        return new SubFileViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(SubFileViewHolder holder, int position) {
        SubFileInfo entity = getEntity(position);

        holder.getTvBitNumber().setText(String.valueOf(entity.bitNumber));

        // For icType 3 or lower, the stored size is multiplied by four before display and the type
        // is named from the bit number; for example, a size of 256 is shown as 1024 through the
        // size string. Higher icTypes show the raw size and name the type from binId.
        if (entity.icType <= 3){
            holder.getTvSize().setText(String.format(getContext().getString(R.string.rtk_dfu_file_size), entity.size * 4));
            holder.getTvType().setText(BinIndicator.parseBitNumber(entity.icType, entity.bitNumber));
        }else{
            holder.getTvSize().setText(String.format(getContext().getString(R.string.rtk_dfu_file_size), entity.size));
            holder.getTvType().setText(BinIndicator.parseSubBinId(entity.icType, entity.binId));
        }

        // Bit numbers 16 and above are labelled Bank1. Below 16 the label is set to GONE
        // explicitly, because a recycled holder may still show it from an earlier row.
        if (entity.bitNumber >= 16) {
            holder.getTvBank().setText("Bank1");
            holder.getTvBank().setVisibility(View.VISIBLE);
        }else{
            holder.getTvBank().setVisibility(View.GONE);
        }

        BaseBinInputStream binInputStream;
        // fileLocation 1 reads the file through the Context's assets, so getContext() is passed
        // in; any other value opens the stream without it.
        if (entity.fileLocation == 1) {
            binInputStream = entity.getAssetsBinInputStream(getContext(), entity.icType);
        } else {
            binInputStream = entity.getBinInputStream(entity.icType);
        }
        // With a null stream there is no otaVersion to format with, so the version text is cleared
        // (the holder may show a previous row's). The stream is only read for otaVersion and is
        // closed here.
        if (binInputStream != null) {
            // Unlike the device image list, the version here is formatted by binId rather than by
            // bit number.
            ImageVersionWrapper imageVersionWrapper = new ImageVersionWrapper.Builder()
                    .setOtaVersion(binInputStream.otaVersion)
                    .setImageVersion(entity.version)
                    .setFormatWithBinId(entity.icType, entity.binId)
                    .build();
            // A failure to close is only logged, so the version text is still set.
            try {
                binInputStream.close();
            } catch (IOException e) {
                ZLogger.e(e.toString());
            }

            ZLogger.v(imageVersionWrapper.toString());

            holder.getTvVersion().setText(imageVersionWrapper.getFormatedVersion());
        } else {
            holder.getTvVersion().setText("");
        }
    }

    @Override
    public void onViewRecycled(SubFileViewHolder holder) {
        super.onViewRecycled(holder);
    }

    public final class SubFileViewHolder extends RecyclerView.ViewHolder {
        public final TextView tvSize;
        public final TextView tvBank;
        public final TextView tvType;
        public final TextView tvVersion;
        public final TextView tvBitNumber;

        public SubFileViewHolder(View itemView) {
            super(itemView);
            tvType = itemView.findViewById(R.id.file_type);
            tvBank = itemView.findViewById(R.id.tv_bank);
            tvSize = itemView.findViewById(R.id.file_size);
            tvVersion = itemView.findViewById(R.id.file_version);
            tvBitNumber = itemView.findViewById(R.id.tvBitNumber);
        }

        public final TextView getTvBank() {
            return tvBank;
        }

        public final TextView getTvBitNumber() {
            return tvBitNumber;
        }

        public final TextView getTvSize() {
            return tvSize;
        }

        public final TextView getTvType() {
            return tvType;
        }

        public final TextView getTvVersion() {
            return tvVersion;
        }
    }
}
