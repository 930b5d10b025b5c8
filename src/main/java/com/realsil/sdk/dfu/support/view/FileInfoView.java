/*
 * Text view for the result of parsing an OTA file. onSuccess keeps the BinInfo and shows its
 * summary in dark gray, onError drops it and shows the message in red, and clearUi drops it and
 * empties the view. Both gestures depend on the kept BinInfo, so they do nothing after an error or
 * a clear. A long press writes the chosen sub-file selection into the DFU config of the hosting
 * BaseOtaActivity.
 */
package com.realsil.sdk.dfu.support.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.realsil.bbpro.ota.BaseOtaActivity;
import com.realsil.sdk.dfu.image.BinIndicator;
import com.realsil.sdk.dfu.image.SubFileInfo;
import com.realsil.sdk.dfu.model.BinInfo;
import com.realsil.sdk.dfu.model.FileTypeInfo;
import com.realsil.sdk.dfu.support.R;
import com.realsil.sdk.dfu.support.ui.FileInfoDialogFragment;
import com.realsil.sdk.dfu.support.ui.SelectFileContentTypeFragment;
import com.realsil.sdk.dfu.utils.DfuUtils;

import java.util.ArrayList;

/**
 * The OTA screen's summary of the parsed file, or the parse error. A tap opens the file details;
 * a long press on a pack picks which sub-files to send.
 */
public class FileInfoView extends AppCompatTextView {
    private BinInfo binInfo;

    public FileInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(v -> {
            if (binInfo != null) {
                // The view's context is cast to FragmentActivity, so the view must be hosted by
                // one.
                FileInfoDialogFragment.getInstance(null, binInfo).show(activity().getSupportFragmentManager(), FileInfoDialogFragment.TAG);
            }
        });
        setOnLongClickListener(v -> {
            // Returning false leaves the long press unconsumed for a single file or when nothing
            // is parsed.
            if (binInfo == null || !binInfo.isPackFile) {
                return false;
            }
            showFileContentDialog();
            return true;
        });
    }

    public void onSuccess(BinInfo binInfo, int otaVersion) {
        this.binInfo = binInfo;
        setTextColor(Color.DKGRAY);
        // A pack shows its number of sub-files; a single file shows its first sub-file's name,
        // version and size.
        if (binInfo.isPackFile) {
            setText(binInfo.fileName + "\n" + getContext().getString(R.string.rtk_dfu_file_pack, binInfo.subFileInfos.size()));
        } else {
            // A single file is read from index 0, so subFileInfos must hold at least one entry.
            SubFileInfo image = binInfo.subFileInfos.get(0);
            // The version text combines the file's version with the OTA version read from the
            // image's input stream for the IC type.
            setText(binInfo.fileName + "\n" + getContext().getString(R.string.rtk_dfu_file_single,
                    BinIndicator.parseSubBinId(binInfo.icType, image.binId),
                    DfuUtils.convertVersion2Str(binInfo.version, image.getBinInputStream(binInfo.icType).otaVersion), image.size));
        }
    }

    public void onError(String message) {
        binInfo = null;
        setTextColor(ContextCompat.getColor(getContext(), R.color.material_red_500));
        setText(message);
    }

    public void clearUi() {
        binInfo = null;
        setText(null);
    }

    private FragmentActivity activity() {
        return (FragmentActivity) getContext();
    }

    private void showFileContentDialog() {
        ArrayList<FileTypeInfo> types = new ArrayList<>();
        for (SubFileInfo sub : binInfo.subFileInfos) {
            // Every sub-file is listed as selected by default, keyed by its bit number and named
            // from its bin id.
            types.add(new FileTypeInfo(sub.bitNumber, BinIndicator.parseSubBinId(sub.icType, sub.binId), true));
        }
        // Cancel changes nothing. Submit stores the chosen content type as the file indicator in
        // the DFU config, casting the context to BaseOtaActivity, so the view must be hosted by
        // that activity.
        SelectFileContentTypeFragment.getInstance(null, types, new SelectFileContentTypeFragment.OnDialogListener() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onSubmit(int fileContentType) {
                ((BaseOtaActivity) getContext()).getDfuConfig().setFileIndicator(fileContentType);
            }
        }).show(activity().getSupportFragmentManager(), SelectFileContentTypeFragment.TAG);
    }
}
