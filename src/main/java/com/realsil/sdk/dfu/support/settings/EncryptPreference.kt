/*
 * Edits a 32-byte key that is stored as one hex-string preference, showing each byte in its own
 * text field of an AlertDialog. A click builds the dialog through onCreateDialogView, which binds
 * the 32 fields and fills them from the stored value. OK joins the field texts into one string,
 * offers it to the change listener and, if accepted, stores it through updateValue. The stored
 * value is loaded once by onSetInitialValue, and updateValue is the only place that writes and
 * persists it. The keyEdit fields stay null until a dialog view exists, so fillKeyFields and
 * inputString need onCreateDialogView to run first.
 */
package com.realsil.sdk.dfu.support.settings

import android.content.Context
import android.content.res.TypedArray
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.preference.DialogPreference
import com.realsil.sdk.core.logger.ZLogger
import com.realsil.sdk.core.utility.DataConverter
import com.realsil.sdk.dfu.support.R

/**
 * 自定义（AES key）设置
 */
class EncryptPreference(con: Context, attrs: AttributeSet) : DialogPreference(con, attrs) {

    private val context: Context
    /**
     * The hex string last stored by updateValue. It is null until onSetInitialValue runs, or when
     * nothing is persisted and the XML gives no default.
     */
    var value: String? = null
        private set
    /**
     * Set once updateValue has stored a value, so the first call persists and records the value
     * even when it equals the current one.
     */
    var valueSet = false
    /**
     * keyEdit0 to keyEdit31 hold the fields of the most recently built dialog view. Field i shows
     * byte i, so keyEdit0 holds the first two hex digits of value.
     */
    var keyEdit0: EditText? = null
    var keyEdit1: EditText? = null
    var keyEdit2: EditText? = null
    var keyEdit3: EditText? = null
    var keyEdit4: EditText? = null
    var keyEdit5: EditText? = null
    var keyEdit6: EditText? = null
    var keyEdit7: EditText? = null
    var keyEdit8: EditText? = null
    var keyEdit9: EditText? = null
    var keyEdit10: EditText? = null
    var keyEdit11: EditText? = null
    var keyEdit12: EditText? = null
    var keyEdit13: EditText? = null
    var keyEdit14: EditText? = null
    var keyEdit15: EditText? = null
    var keyEdit16: EditText? = null
    var keyEdit17: EditText? = null
    var keyEdit18: EditText? = null
    var keyEdit19: EditText? = null
    var keyEdit20: EditText? = null
    var keyEdit21: EditText? = null
    var keyEdit22: EditText? = null
    var keyEdit23: EditText? = null
    var keyEdit24: EditText? = null
    var keyEdit25: EditText? = null
    var keyEdit26: EditText? = null
    var keyEdit27: EditText? = null
    var keyEdit28: EditText? = null
    var keyEdit29: EditText? = null
    var keyEdit30: EditText? = null
    var keyEdit31: EditText? = null

    init {
        this.context = con

        // Runs before onSetInitialValue, so this logs the value before any persisted string is
        // loaded.
        ZLogger.v("mValue:$value")
    }

    /** androidx shows no dialog for an unknown DialogPreference: this one builds its own. */
    override fun onClick() {
        // A fresh view is inflated on every click, so the 32 fields are rebound and refilled each
        // time. Cancel calls onDialogClosed(false), which stores nothing.
        AlertDialog.Builder(context).setTitle(title).setView(onCreateDialogView())
            .setPositiveButton(R.string.rtk_ok) { _, _ -> onDialogClosed(true) }
            .setNegativeButton(R.string.rtk_cancel) { _, _ -> onDialogClosed(false) }
            .show()
    }

    fun onCreateDialogView(): View {
        // Inflated with no parent because the AlertDialog attaches it through setView.
        val dialogView = LayoutInflater.from(context).inflate(
                R.layout.settings_aes_key, null)//此处为dialog 的布局
        keyEdit0 = dialogView.findViewById(R.id.key0)
        keyEdit1 = dialogView.findViewById(R.id.key1)
        keyEdit2 = dialogView.findViewById(R.id.key2)
        keyEdit3 = dialogView.findViewById(R.id.key3)
        keyEdit4 = dialogView.findViewById(R.id.key4)
        keyEdit5 = dialogView.findViewById(R.id.key5)
        keyEdit6 = dialogView.findViewById(R.id.key6)
        keyEdit7 = dialogView.findViewById(R.id.key7)
        keyEdit8 = dialogView.findViewById(R.id.key8)
        keyEdit9 = dialogView.findViewById(R.id.key9)
        keyEdit10 = dialogView.findViewById(R.id.key10)
        keyEdit11 = dialogView.findViewById(R.id.key11)
        keyEdit12 = dialogView.findViewById(R.id.key12)
        keyEdit13 = dialogView.findViewById(R.id.key13)
        keyEdit14 = dialogView.findViewById(R.id.key14)
        keyEdit15 = dialogView.findViewById(R.id.key15)
        keyEdit16 = dialogView.findViewById(R.id.key16)
        keyEdit17 = dialogView.findViewById(R.id.key17)
        keyEdit18 = dialogView.findViewById(R.id.key18)
        keyEdit19 = dialogView.findViewById(R.id.key19)
        keyEdit20 = dialogView.findViewById(R.id.key20)
        keyEdit21 = dialogView.findViewById(R.id.key21)
        keyEdit22 = dialogView.findViewById(R.id.key22)
        keyEdit23 = dialogView.findViewById(R.id.key23)
        keyEdit24 = dialogView.findViewById(R.id.key24)
        keyEdit25 = dialogView.findViewById(R.id.key25)
        keyEdit26 = dialogView.findViewById(R.id.key26)
        keyEdit27 = dialogView.findViewById(R.id.key27)
        keyEdit28 = dialogView.findViewById(R.id.key28)
        keyEdit29 = dialogView.findViewById(R.id.key29)
        keyEdit30 = dialogView.findViewById(R.id.key30)
        keyEdit31 = dialogView.findViewById(R.id.key31)
        fillKeyFields()
        // Starts input in the first byte field, with the cursor after any text that fillKeyFields
        // put there.
        keyEdit0!!.requestFocus()
        keyEdit0!!.setSelection(keyEdit0!!.text.length)
        return dialogView
    }

    fun fillKeyFields() {
        // Turns the stored hex string back into bytes, one byte per field.
        val keyData = DataConverter.hex2Bytes(value)
        // If there are fewer than 32 bytes or no parse result, the fields keep their text from the
        // layout. Bytes past index 31 are never shown.
        if (keyData == null || keyData.size < 32) {
            ZLogger.w("KEY lenght invalid")
            return
        }

        ZLogger.v("getDfuAesKey:$value")
        // Each byte is shown as exactly two uppercase hex digits. For example, 0x0A shows as "0A"
        // and the byte -1 shows as "FF", because the formatter treats a Byte as an unsigned 8-bit
        // value.
        keyEdit0!!.setText(String.format("%02X", keyData[0]))
        keyEdit1!!.setText(String.format("%02X", keyData[1]))
        keyEdit2!!.setText(String.format("%02X", keyData[2]))
        keyEdit3!!.setText(String.format("%02X", keyData[3]))
        keyEdit4!!.setText(String.format("%02X", keyData[4]))
        keyEdit5!!.setText(String.format("%02X", keyData[5]))
        keyEdit6!!.setText(String.format("%02X", keyData[6]))
        keyEdit7!!.setText(String.format("%02X", keyData[7]))
        keyEdit8!!.setText(String.format("%02X", keyData[8]))
        keyEdit9!!.setText(String.format("%02X", keyData[9]))
        keyEdit10!!.setText(String.format("%02X", keyData[10]))
        keyEdit11!!.setText(String.format("%02X", keyData[11]))
        keyEdit12!!.setText(String.format("%02X", keyData[12]))
        keyEdit13!!.setText(String.format("%02X", keyData[13]))
        keyEdit14!!.setText(String.format("%02X", keyData[14]))
        keyEdit15!!.setText(String.format("%02X", keyData[15]))
        keyEdit16!!.setText(String.format("%02X", keyData[16]))
        keyEdit17!!.setText(String.format("%02X", keyData[17]))
        keyEdit18!!.setText(String.format("%02X", keyData[18]))
        keyEdit19!!.setText(String.format("%02X", keyData[19]))
        keyEdit20!!.setText(String.format("%02X", keyData[20]))
        keyEdit21!!.setText(String.format("%02X", keyData[21]))
        keyEdit22!!.setText(String.format("%02X", keyData[22]))
        keyEdit23!!.setText(String.format("%02X", keyData[23]))
        keyEdit24!!.setText(String.format("%02X", keyData[24]))
        keyEdit25!!.setText(String.format("%02X", keyData[25]))
        keyEdit26!!.setText(String.format("%02X", keyData[26]))
        keyEdit27!!.setText(String.format("%02X", keyData[27]))
        keyEdit28!!.setText(String.format("%02X", keyData[28]))
        keyEdit29!!.setText(String.format("%02X", keyData[29]))
        keyEdit30!!.setText(String.format("%02X", keyData[30]))
        keyEdit31!!.setText(String.format("%02X", keyData[31]))
    }

    val inputString: String
        get() {
            // Joins the field texts in index order with nothing between them. Thirty-two two-digit
            // fields give a 64-character string, while an empty field adds nothing and shortens
            // the result. Neither the length nor the characters are checked here.
            val sb = StringBuilder()
            sb.append(keyEdit0!!.text.toString())
            sb.append(keyEdit1!!.text.toString())
            sb.append(keyEdit2!!.text.toString())
            sb.append(keyEdit3!!.text.toString())
            sb.append(keyEdit4!!.text.toString())
            sb.append(keyEdit5!!.text.toString())
            sb.append(keyEdit6!!.text.toString())
            sb.append(keyEdit7!!.text.toString())
            sb.append(keyEdit8!!.text.toString())
            sb.append(keyEdit9!!.text.toString())
            sb.append(keyEdit10!!.text.toString())
            sb.append(keyEdit11!!.text.toString())
            sb.append(keyEdit12!!.text.toString())
            sb.append(keyEdit13!!.text.toString())
            sb.append(keyEdit14!!.text.toString())
            sb.append(keyEdit15!!.text.toString())
            sb.append(keyEdit16!!.text.toString())
            sb.append(keyEdit17!!.text.toString())
            sb.append(keyEdit18!!.text.toString())
            sb.append(keyEdit19!!.text.toString())
            sb.append(keyEdit20!!.text.toString())
            sb.append(keyEdit21!!.text.toString())
            sb.append(keyEdit22!!.text.toString())
            sb.append(keyEdit23!!.text.toString())
            sb.append(keyEdit24!!.text.toString())
            sb.append(keyEdit25!!.text.toString())
            sb.append(keyEdit26!!.text.toString())
            sb.append(keyEdit27!!.text.toString())
            sb.append(keyEdit28!!.text.toString())
            sb.append(keyEdit29!!.text.toString())
            sb.append(keyEdit30!!.text.toString())
            sb.append(keyEdit31!!.text.toString())
            return sb.toString()
        }

    fun onDialogClosed(positiveResult: Boolean) {
        ZLogger.v("onSetInitialValue, positiveResult=$positiveResult")
        if (positiveResult) {
            // This local shadows the value property. It holds the text just typed, which is not
            // yet stored.
            val value = inputString
            // The change listener can reject the new string. If it does, value and storage stay as
            // they were.
            if (callChangeListener(value)) {
                ZLogger.d("callChangeListener success")
                updateValue(value)
            } else {
                ZLogger.w("callChangeListener failed")
            }
        }
    }

    override fun onSetInitialValue(restoreValue: Boolean, defaultValue: Any?) {
        ZLogger.v("onSetInitialValue, restoreValue=$restoreValue")
        // androidx passes restoreValue false: the stored value wins, else the XML default.
        updateValue(getPersistedString(defaultValue as String?))
    }

    override fun onGetDefaultValue(a: TypedArray, index: Int): Any? {
        // Reads the preference's XML default as a string, which onSetInitialValue then receives as
        // defaultValue.
        return a.getString(index)
    }

    fun updateValue(value: String?) {
        // TextUtils.equals treats two nulls as equal. For example, a stored "00...00" updated
        // again with the same text gives changed false.
        val changed = !TextUtils.equals(this.value, value)
        if (changed || !this.valueSet) {
            this.value = value
            valueSet = true
            // Only runs on a change or the first call. This means an unchanged OK after the first
            // call writes nothing.
            persistString(value)
            if (changed) {
                // Dependents and the preference UI are told only on a real change, not on the
                // first call that merely records an equal value.
                notifyDependencyChange(shouldDisableDependents())
                notifyChanged()
            }
        }
    }
}
