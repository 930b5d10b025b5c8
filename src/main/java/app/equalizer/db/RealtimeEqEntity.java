/*
 * Holds one row of table_realtime_eq: an address, a byte sample rate, one default EQ data string
 * and two customised EQ data strings. The constructor rejects null for the address and all three
 * strings. Setters exist only for the three data strings and also reject null, though every field
 * is public and can be assigned directly. equals and hashCode cover all five fields, so entities
 * compare by content rather than identity.
 */
package app.equalizer.db;

import androidx.annotation.NonNull;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * table_realtime_eq 表的实体，按地址存储实时 EQ 数据。
 */
public final class RealtimeEqEntity {
    @NonNull
    public String address;

    /**
     * Signed byte. RealtimeEqDaoImpl binds it sign-extended and reads it back through a short
     * narrowed to byte, so values survive a save-and-load round trip unchanged.
     */
    public byte sampleRate;

    @NonNull
    public String defaultEqData;

    @NonNull
    public String customizeEqData1;

    @NonNull
    public String customizeEqData2;


    /**
     * Each check throws NullPointerException, with the parameter name as its message, before any
     * field is assigned.
     */
    public RealtimeEqEntity(@NonNull String address, byte sampleRate, @NotNull String defaultEqData, @NotNull String customizeEqData1, @NotNull String customizeEqData2) {
        Objects.requireNonNull(address, "address");
        Objects.requireNonNull(defaultEqData, "defaultEqData");
        Objects.requireNonNull(customizeEqData1, "customizeEqData1");
        Objects.requireNonNull(customizeEqData2, "customizeEqData2");

        this.address = address;
        this.sampleRate = sampleRate;
        this.defaultEqData = defaultEqData;
        this.customizeEqData1 = customizeEqData1;
        this.customizeEqData2 = customizeEqData2;
    }

    @NonNull
    public String getAddress() {
        return this.address;
    }

    public byte getSampleRate() {
        return this.sampleRate;
    }

    @NonNull
    public String getDefaultEqData() {
        return this.defaultEqData;
    }

    public void setDefaultEqData(@NotNull String value) {
        // Rejecting null keeps the DAO from binding SQL NULL for this column, which a later read
        // could not turn back into an entity.
        Objects.requireNonNull(value, "<set-?>");
        this.defaultEqData = value;
    }

    @NonNull
    public String getCustomizeEqData1() {
        return this.customizeEqData1;
    }

    public void setCustomizeEqData1(@NotNull String value) {
        // Same null rule as the other setters, for the first customised data string.
        Objects.requireNonNull(value, "<set-?>");
        this.customizeEqData1 = value;
    }

    @NonNull
    public String getCustomizeEqData2() {
        return this.customizeEqData2;
    }

    public void setCustomizeEqData2(@NotNull String value) {
        // Same null rule, for the second customised data string.
        Objects.requireNonNull(value, "<set-?>");
        this.customizeEqData2 = value;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof RealtimeEqEntity)) {
            return false;
        }
        RealtimeEqEntity that = (RealtimeEqEntity) o;
        // Address and sample rate are compared together with all three data strings, so a changed
        // curve makes two rows for the same key unequal.
        return Objects.equals(this.address, that.address)
                && this.sampleRate == that.sampleRate
                && Objects.equals(this.defaultEqData, that.defaultEqData)
                && Objects.equals(this.customizeEqData1, that.customizeEqData1)
                && Objects.equals(this.customizeEqData2, that.customizeEqData2);
    }

    @Override
    public int hashCode() {
        // Folds each field in with multiplier 31, in the same order equals compares them. The null
        // checks cover fields assigned directly through the public fields.
        int result = address != null ? address.hashCode() : 0;
        result = result * 31 + sampleRate;
        result = result * 31 + (defaultEqData != null ? defaultEqData.hashCode() : 0);
        result = result * 31 + (customizeEqData1 != null ? customizeEqData1.hashCode() : 0);
        result = result * 31 + (customizeEqData2 != null ? customizeEqData2.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // The data strings are printed in full, so the output grows with the EQ payload.
        return "RealtimeEqEntity(address=" + address + ", sampleRate=" + sampleRate + ", defaultEqData=" + defaultEqData
                + ", customizeEqData1=" + customizeEqData1 + ", customizeEqData2=" + customizeEqData2 + ")";
    }
}
