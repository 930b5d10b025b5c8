/*
 * Declares insert, update and a single-row lookup by address for EQ status rows.
 */
package app.equalizer.db;

/**
 * table_eq_index_status 表的Dao类
 * 增改查
 */
public interface EqIndexStatusDao {

    void insert(EqIndexStatusEntity eqIndexStatusEntity);

    void update(EqIndexStatusEntity eqIndexStatusEntity);

    EqIndexStatusEntity getByAddress(String address);

}
