/*
 * Lists CharacteristicInfo entries, each row showing a hex key beside its formatted value, and
 * lets the user long-press a row to copy the raw value. Rows come from the base adapter's list
 * through getEntity. The view holder wires the long press: it converts the value to hex, hands the
 * text to copyText and reports through one reused toast.
 */
package com.realsil.sdk.dfu.support.adapter

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.realsil.sdk.core.utility.DataConverter
import com.realsil.sdk.dfu.model.CharacteristicInfo
import com.realsil.sdk.dfu.support.R
import com.realsil.sdk.dfu.utils.DfuUtils
import com.realsil.sdk.support.base.BaseRecyclerViewAdapter

class DebugInfoAdapter(context: Context, list: ArrayList<CharacteristicInfo>?) :
    BaseRecyclerViewAdapter<CharacteristicInfo, DebugInfoAdapter.DebugInfoViewHolder>(
        context,
        list
    ) {
    /**
     * One Toast is kept for the adapter's lifetime, so repeated messages replace its text instead
     * of queuing new toasts.
     */
    protected var toast: Toast? = null

    protected fun showToast(msg: String) {
        if (toast == null) {
            toast = Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT)
        } else {
            toast!!.setText(msg)
        }
        toast!!.show()
    }

    override fun onCreateViewHolder(
        viewGroup: ViewGroup,
        viewType: Int
    ): DebugInfoViewHolder {
        val view: View = layoutInflater.inflate(
            R.layout.rtk_dfu_itemview_debug_info,
            viewGroup, false
        )
        return DebugInfoViewHolder(view)
    }

    override fun onViewRecycled(holder: DebugInfoViewHolder) {
        super.onViewRecycled(holder)
    }

    override fun onBindViewHolder(holder: DebugInfoViewHolder, position: Int) {
        val entity = getEntity(position)
        // Prints the key as four uppercase hex digits after 0x, so key 42 becomes 0x002A. The !!
        // means a null entity at a bound position throws.
        holder.tvKey.text = String.format("0x%04X", entity!!.key)
        holder.tvValue.text = DfuUtils.formatLinkKey(entity.value)
    }

    inner class DebugInfoViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        val tvKey: TextView
        val tvValue: TextView

        init {
            tvKey = itemView.findViewById(R.id.text_key)
            tvValue = itemView.findViewById(R.id.text_value)
            itemView.setOnLongClickListener { v ->
                val position = getAdapterPosition()
                val info = getEntity(position)
                if (info != null) {
                    val text = DataConverter.bytes2Hex(info.value)
                    copyText(v.context, text)
                    showToast("Copied to Clipboard")
                }
                // Returning false leaves the long press unconsumed by this listener.
                false
            }
        }
    }

    companion object {
        fun copyText(context: Context?, text: String) {
            // A null context makes the copy a silent no-op.
            if (context == null) {
                return
            }
            val clipboard =
                context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clip = ClipData.newPlainText("copy text", text)
            clipboard.setPrimaryClip(clip)
        }
    }
}
