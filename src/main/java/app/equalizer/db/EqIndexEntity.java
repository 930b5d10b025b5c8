/*
 * Holds one row of table_eq_index: an address, an eqIndex, a nickname, a byte sample rate and two
 * EQ data strings. The constructor rejects null for all four strings, including nickName even
 * though it carries no annotation. Setters exist only for the two data strings and also reject
 * null, yet every field is public and can be assigned directly. equals and hashCode cover all six
 * fields, so two entities with the same key but different data are not equal.
 */
package app.equalizer.db;

import androidx.annotation.NonNull;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * table_eq_index 表的实体，按地址和 eqIndex 存储 EQ 数据。
 */
public final class EqIndexEntity {
    @NonNull
    public String address;

    public int eqIndex;

    public String nickName;

    /**
     * Signed byte in the range -128 to 127. EqIndexDaoImpl binds it widened with its sign and
     * narrows it back on read.
     */
    public byte sampleRate;

    @NonNull
    public String defaultEqData;

    @NonNull
    public String customizeEqData;


    /**
     * Each check throws NullPointerException with the parameter name as its message before any
     * field is assigned.
     */
    public EqIndexEntity(@NonNull String address, int eqIndex, String nickName, byte sampleRate, @NotNull String defaultEqData, @NotNull String customizeEqData) {
        Objects.requireNonNull(address, "address");
        Objects.requireNonNull(nickName, "nickName");
        Objects.requireNonNull(defaultEqData, "defaultEqData");
        Objects.requireNonNull(customizeEqData, "customizeEqData");

        this.address = address;
        this.eqIndex = eqIndex;
        this.nickName = nickName;
        this.sampleRate = sampleRate;
        this.defaultEqData = defaultEqData;
        this.customizeEqData = customizeEqData;
    }

    @NonNull
    public String getAddress() {
        return this.address;
    }

    public int getEqIndex() {
        return this.eqIndex;
    }

    public String getNickName() {
        return this.nickName;
    }

    public byte getSampleRate() {
        return this.sampleRate;
    }

    @NonNull
    public String getDefaultEqData() {
        return this.defaultEqData;
    }

    public void setDefaultEqData(@NotNull String value) {
        // Rejecting null here keeps the DAO from binding SQL NULL for this column on the next
        // insert or update.
        Objects.requireNonNull(value, "<set-?>");
        this.defaultEqData = value;
    }

    @NonNull
    public String getCustomizeEqData() {
        return this.customizeEqData;
    }

    public void setCustomizeEqData(@NotNull String value) {
        Objects.requireNonNull(value, "<set-?>");
        this.customizeEqData = value;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof EqIndexEntity)) {
            return false;
        }
        EqIndexEntity that = (EqIndexEntity) o;
        return Objects.equals(this.address, that.address)
                && this.eqIndex == that.eqIndex
                && Objects.equals(this.nickName, that.nickName)
                && this.sampleRate == that.sampleRate
                && Objects.equals(this.defaultEqData, that.defaultEqData)
                && Objects.equals(this.customizeEqData, that.customizeEqData);
    }

    @Override
    public int hashCode() {
        // Folds each field in with multiplier 31, in the same order equals compares them. The null
        // checks cover fields that were assigned directly through the public fields.
        int result = address != null ? address.hashCode() : 0;
        result = result * 31 + eqIndex;
        result = result * 31 + (nickName != null ? nickName.hashCode() : 0);
        result = result * 31 + sampleRate;
        result = result * 31 + (defaultEqData != null ? defaultEqData.hashCode() : 0);
        result = result * 31 + (customizeEqData != null ? customizeEqData.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // The data strings are printed in full, so the output grows with the EQ payload.
        return "EqIndexEntity(address=" + address + ", eqIndex=" + eqIndex + ", nickName=" + nickName
                + ", sampleRate=" + sampleRate + ", defaultEqData=" + defaultEqData
                + ", customizeEqData=" + customizeEqData + ")";
    }

}
