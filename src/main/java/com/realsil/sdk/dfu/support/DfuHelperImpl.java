/*
 * Maps numbers from the DFU engine to display text. Process states and work modes map to string
 * resource ids, error codes to localized messages, and two image fields to fixed English labels.
 * All methods are static and keep no state.
 */
package com.realsil.sdk.dfu.support;

import android.content.Context;

import com.realsil.sdk.dfu.DfuException;

/**
 * Texts for the DFU engine's states, work modes and error numbers.
 */
public final class DfuHelperImpl {

    public static int getStateResId(int processState) {
        // Only five states have their own text: 513, 521, 523, 524 and 258 map as listed. Any
        // other state, for example 522, shows the generic processing text.
        switch (processState) {
            case 513:
                return R.string.rtk_dfu_state_prepare;
            case 521:
                return R.string.rtk_dfu_state_send_file;
            case 523:
                return R.string.rtk_dfu_state_pending_active_image;
            case 524:
                return R.string.rtk_dfu_state_activating;
            case 258:
                return R.string.rtk_dfu_state_success;
            default:
                return R.string.rtk_dfu_state_processing;
        }
    }

    public static int getWorkModeNameResId(int mode) {
        // Mode 1 is silent; every other value, 0 included, is named normal.
        return mode == 1 ? R.string.rtk_dfu_work_mode_silent : R.string.rtk_dfu_work_mode_normal;
    }

    public static String parseErrorCode(Context context, int errorCode) {
        switch (errorCode) {
            case DfuException.ERROR_FILE_NOT_FOUND:
                return context.getString(R.string.rtk_dfu_error_file_not_found);
            case DfuException.ERROR_FILE_FORMAT:
                return context.getString(R.string.rtk_dfu_error_file_format);
            case DfuException.ERROR_FILE_LENGTH:
                return context.getString(R.string.rtk_dfu_error_file_length);
            case DfuException.ERROR_FILE_CHECKSUM:
                return context.getString(R.string.rtk_dfu_error_file_checksum);
            case DfuException.ERROR_IC_NOT_MATCH:
                return context.getString(R.string.rtk_dfu_error_ic_not_match);
            case DfuException.ERROR_IMAGE_REFUSED:
                return context.getString(R.string.rtk_dfu_error_image_refused);
            case DfuException.ERROR_CONNECTION:
                return context.getString(R.string.rtk_dfu_error_connection);
            default:
                // Unlisted codes use the unknown-error string, with the code as its format
                // argument.
                return context.getString(R.string.rtk_dfu_error_unknown, errorCode);
        }
    }

    public static String parseConnectionErrorCode(Context context, int errorCode) {
        // Connection errors share the general error table.
        return parseErrorCode(context, errorCode);
    }

    /** Indication 0: the image runs in the active bank. */
    public static CharSequence parseImageVersionIndicator(int indication) {
        return indication == 0 ? "Active" : "Inactive";
    }

    public static CharSequence parseUpdateMechanism(int mechanism) {
        // Mechanism 0 is single bank, and any other value reads as dual bank.
        return mechanism == 0 ? "Single bank" : "Dual bank";
    }
}
