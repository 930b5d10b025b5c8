/*
 * Binds a list of ImageVersionInfo entries, one per image on a device, into RecyclerView rows.
 * Each row shows the bit number, the image name, an indicator, a formatted version and the section
 * size. The name and version depend on the adapter-wide otaVersion and icType. updateConfig sets
 * these and every later bind reads them, so it must be called before rows for a new device are
 * bound. Each row's views are looked up once in ImageVersionViewHolder and reused on every bind.
 */
package com.realsil.sdk.dfu.support.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.realsil.sdk.dfu.image.BinIndicator;
import com.realsil.sdk.dfu.image.ImageVersionWrapper;
import com.realsil.sdk.dfu.model.ImageVersionInfo;
import com.realsil.sdk.dfu.support.DfuHelperImpl;
import com.realsil.sdk.dfu.support.R;
import com.realsil.sdk.support.base.BaseRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.Locale;

public final class ImageVersionAdapter extends BaseRecyclerViewAdapter<ImageVersionInfo, ImageVersionAdapter.ImageVersionViewHolder>{
    /**
     * otaVersion defaults to 0 and icType to 3 until updateConfig replaces both; the two values
     * apply to every row, not to a single entry.
     */
    public int otaVersion;
    public int icType = 3;

    public ImageVersionAdapter(Context context, ArrayList<ImageVersionInfo> entityList) {
        super(context, entityList);
    }

    public final void updateConfig(int otaVersion, int icType){
        this.otaVersion = otaVersion;
        this.icType = icType;
    }

    @Override
    public ImageVersionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = getLayoutInflater().inflate(R.layout.rtk_dfu_itemview_image_version, parent, false);
        return new ImageVersionViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ImageVersionViewHolder holder, int position) {
        ImageVersionInfo entity = getEntity(position);

        holder.getTvBitNumber().setText(String.valueOf(entity.getBitNumber()));
        // The name comes from the bit number read against the current icType, so the same bit
        // number can be named differently once updateConfig changes icType.
        holder.getTvName().setText(BinIndicator.parseBitNumber(icType, entity.getBitNumber()));
        holder.getTvIndicator().setText(DfuHelperImpl.parseImageVersionIndicator(entity.getIndication()));

        // The version is formatted by the image's bit number under the current icType and
        // otaVersion, so the same raw version can print differently for different images.
        ImageVersionWrapper imageVersionWrapper = new ImageVersionWrapper.Builder()
                .setOtaVersion(otaVersion)
                .setImageVersion(entity.getVersion())
                .setFormatWithBitNumber(icType, entity.getBitNumber())
                .build();
        // all bits set: no version available
        if (imageVersionWrapper.getImageVersion() == 0xFFFFFFFF){
            holder.getTvVersion().setText("NA");
        }else{
            holder.getTvVersion().setText(imageVersionWrapper.getFormatedVersion());
        }
        // Locale.US keeps the number in ASCII digits whatever the device locale; a section size of
        // 4096 prints as "4096 bytes".
        holder.getTvSectionSize().setText(String.format(Locale.US, "%d bytes", entity.getSectionSize()));
    }

    @Override
    public void onViewRecycled(ImageVersionViewHolder holder) {
        super.onViewRecycled(holder);
    }

    public final class ImageVersionViewHolder extends RecyclerView.ViewHolder {
        public final TextView tvIndicator;
        public final TextView tvName;
        public final TextView tvBitNumber;
        public final TextView tvSectionSize;
        public final TextView tvVersion;

        /**
         * Each TextView is resolved once here, so a bind only calls setters.
         */
        public ImageVersionViewHolder(View itemView) {
            super(itemView);
            tvBitNumber = itemView.findViewById(R.id.tv_bitnumber);
            tvName = itemView.findViewById(R.id.tv_name);
            tvIndicator = itemView.findViewById(R.id.tv_indicator);
            tvVersion = itemView.findViewById(R.id.tv_version);
            tvSectionSize = itemView.findViewById(R.id.tv_section_size);
        }

        public final TextView getTvBitNumber() {
            return tvBitNumber;
        }

        public final TextView getTvIndicator() {
            return tvIndicator;
        }

        public final TextView getTvName() {
            return tvName;
        }

        public final TextView getTvSectionSize() {
            return tvSectionSize;
        }

        public final TextView getTvVersion() {
            return tvVersion;
        }
    }
}
