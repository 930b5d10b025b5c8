/*
 * Holds one row of table_eq_index_status: an address, a byte state, and two integers for entry
 * number and entry index, all as public fields. The address is checked for null only at
 * construction and has no setter. The other three fields have setters with no range checks. equals
 * and hashCode use all four fields.
 */
package app.equalizer.db;

import androidx.annotation.NonNull;

import java.util.Objects;

/**
 * table_eq_index_status 表的实体，按地址存储 EQ 定点状态。
 */
public final class EqIndexStatusEntity {
    @NonNull
    public String address;

    /**
     * Signed byte, range -128 to 127, stored by the DAO widened with its sign.
     */
    public byte eqState;

    public int eqEntryNumber;

    public int eqEntryIndex;

    public EqIndexStatusEntity(@NonNull String address, byte eqState, int eqEntryNumber, int eqEntryIndex) {
        Objects.requireNonNull(address, "address");

        this.address = address;
        this.eqState = eqState;
        this.eqEntryNumber = eqEntryNumber;
        this.eqEntryIndex = eqEntryIndex;
    }

    @NonNull
    public String getAddress() {
        return this.address;
    }

    public byte getEqState() {
        return eqState;
    }

    public void setEqState(byte eqState) {
        this.eqState = eqState;
    }

    public int getEqEntryNumber() {
        return eqEntryNumber;
    }

    public void setEqEntryNumber(int eqEntryNumber) {
        this.eqEntryNumber = eqEntryNumber;
    }

    public int getEqEntryIndex() {
        return eqEntryIndex;
    }

    public void setEqEntryIndex(int eqEntryIndex) {
        this.eqEntryIndex = eqEntryIndex;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof EqIndexStatusEntity)) {
            return false;
        }
        EqIndexStatusEntity that = (EqIndexStatusEntity) o;
        return Objects.equals(this.address, that.address)
                && this.eqState == that.eqState
                && this.eqEntryNumber == that.eqEntryNumber
                && this.eqEntryIndex == that.eqEntryIndex;
    }

    @Override
    public int hashCode() {
        // Starts from the address hash and folds in each field with multiplier 31, matching the
        // fields equals compares.
        int result = address != null ? address.hashCode() : 0;
        result = result * 31 + eqState;
        result = result * 31 + eqEntryNumber;
        result = result * 31 + eqEntryIndex;
        return result;
    }

    @Override
    public String toString() {
        return "EqIndexStatusEntity(address=" + address + ", eqState=" + eqState + ", eqEntryNumber=" + eqEntryNumber
                + ", eqEntryIndex=" + eqEntryIndex + ")";
    }

}
