/*
 * Shows details of one image file in a dialog: the file name, and either the type, version and
 * size of its first bin stream or, for a pack file, the list of its sub-files. The BinInfo comes
 * from getInstance or reload and is only stored in mBinInfo. onViewCreated builds the list and
 * then renders that stored value through refresh. The toolbar's reset action clears the stored
 * value, tells the registered listener and closes the dialog.
 */
package com.realsil.sdk.dfu.support.ui

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.realsil.sdk.core.logger.ZLogger
import com.realsil.sdk.dfu.image.BinIndicator
import com.realsil.sdk.dfu.image.ImageVersionWrapper
import com.realsil.sdk.dfu.image.SubFileInfo
import com.realsil.sdk.dfu.model.BinInfo
import com.realsil.sdk.dfu.support.R
import com.realsil.sdk.dfu.support.adapter.SubFileAdapter

import dialogs.BaseDialogFragment

class FileInfoDialogFragment : BaseDialogFragment() {

    /**
     * Created by setupRecyclerView and stays null if the fragment has no context then; refresh
     * dereferences it with !! for pack files, so refresh must not run before setupRecyclerView.
     */
    private var subFileAdapter: SubFileAdapter? = null
    /**
     * Assigned in onCreateView; reading it before the view exists throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mToolbar: Toolbar

    /**
     * Read only once, when the view is created; reload and getInstance write it, the reset action
     * clears it.
     */
    private var mBinInfo: BinInfo? = null
    private var mFragmentListener: OnFragmentListener? = null

    /**
     * Uses requireView, so it only works after onCreateView has returned; the adapter starts with
     * a null list that refresh fills later.
     */
    private fun setupRecyclerView() {
        val linearLayoutManager = LinearLayoutManager(context)
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL)
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).layoutManager = linearLayoutManager
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).setHasFixedSize(true)
        subFileAdapter = context?.let {
            SubFileAdapter(it, null)
        }

        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).adapter = subFileAdapter
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val dialogView = inflater.inflate(R.layout.rtk_dfu_dialog_file_info, container, false)

        mToolbar = dialogView.findViewById(R.id.toolbar_actionbar)
        mToolbar.setTitle(R.string.header_title_dfu_file_info)
        mToolbar.inflateMenu(R.menu.menu_file_info)
        // Every item click returns false, including the handled reset action.
        mToolbar.setOnMenuItemClickListener(object : Toolbar.OnMenuItemClickListener {
            override fun onMenuItemClick(item: MenuItem): Boolean {
                val id = item.itemId
                if (id == R.id.action_disconnect) {
                    // Cleared before dismiss so that this instance no longer holds the old file.
                    mBinInfo = null
                    mFragmentListener?.onClickReset()
                    dismiss()
                }
                return false
            }
        })
        return dialogView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupRecyclerView()
        // A null mBinInfo makes refresh return at once and leaves the layout's default texts.
        refresh(mBinInfo)
    }

    /**
     * Any exception while filling the views is logged and swallowed, so the dialog can stay partly
     * filled.
     */
    fun refresh(binInfo: BinInfo?) {
        if (binInfo == null) {
            return
        }

        try {
            ZLogger.v("binInfo=$binInfo")
            requireView().findViewById<TextView>(R.id.tvFileName).text = binInfo.fileName
            if (!binInfo.isPackFile) {
                // Only the first stream is shown; a null or empty stream list hides the
                // single-image section.
                val singleInputStream = if (binInfo.mBinInputStreams != null && binInfo.mBinInputStreams.size > 0) {
                    binInfo.mBinInputStreams[0]
                } else {
                    null
                }
                if (singleInputStream != null) {
                    requireView().findViewById<LinearLayout>(R.id.tlSingleImage).visibility = View.VISIBLE
                    // For example, binId 0x1A is logged as "binId=0x001A".
                    ZLogger.v(String.format("binId=0x%04X\n", singleInputStream.binId))
                    val imageType = BinIndicator.parseSubBinId(binInfo.icType, singleInputStream.binId)
                    requireView().findViewById<TextView>(R.id.tvImageType).text = imageType

                    // The displayed version combines the stream's OTA version with the file's
                    // image version, formatted according to icType and binId.
                    val imageVersion = ImageVersionWrapper.Builder()
                        .setOtaVersion(singleInputStream.otaVersion)
                        .setImageVersion(binInfo.version)
                        .setFormatWithBinId(binInfo.icType, singleInputStream.binId)
                        .build()
                    ZLogger.v(imageVersion.toString())
                    requireView().findViewById<TextView>(R.id.tvImageVersion).text = imageVersion.formatedVersion
                    requireView().findViewById<TextView>(R.id.tvImageSize).text = getString(R.string.rtk_dfu_file_size, singleInputStream.imageSize)
                } else {
                    requireView().findViewById<LinearLayout>(R.id.tlSingleImage).visibility = View.GONE
                }
            } else {
                requireView().findViewById<LinearLayout>(R.id.tlSingleImage).visibility = View.GONE
                // The cast needs the list to be a java.util.ArrayList; any failure here goes to
                // the catch block below.
                subFileAdapter!!.setEntityList(binInfo.subFileInfos as java.util.ArrayList<SubFileInfo>)
            }
        } catch (e: Exception) {
            ZLogger.e(e.toString())
        }
    }

    /**
     * Only stores the value; views change at the next onViewCreated or an explicit refresh call.
     */
    fun reload(binInfo: BinInfo) {
        ZLogger.v("binInfo=$binInfo")
        this.mBinInfo = binInfo
    }

    fun setOnFragmentListener(listener: OnFragmentListener) {
        this.mFragmentListener = listener
    }

    interface OnFragmentListener {
        fun onClickReset()
    }

    companion object {
        const val TAG = "FileInfoDialogFragment"

        /**
         * The bundle becomes the arguments only when it is non-null; binInfo is kept in the field,
         * not in the arguments.
         */
        @JvmStatic
        fun getInstance(bundle: Bundle?, binInfo: BinInfo): FileInfoDialogFragment {
            val fragment = FileInfoDialogFragment()
            bundle?.let {
                fragment.arguments = it
            }
            fragment.mBinInfo = binInfo
            return fragment
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
