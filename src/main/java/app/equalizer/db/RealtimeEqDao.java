/*
 * Declares insert, update and two single-row lookups, by address and by address plus sample rate,
 * for realtime EQ rows.
 */
package app.equalizer.db;

/**
 * table_realtime_eq 表的Dao类
 * 增改查
 */
public interface RealtimeEqDao {

    void insert(RealtimeEqEntity realtimeEqEntity);

    void update(RealtimeEqEntity realtimeEqEntity);

    RealtimeEqEntity getByAddress(String address);

    RealtimeEqEntity getByAddressAndSampleRate(String address,int sampleRate);

}
