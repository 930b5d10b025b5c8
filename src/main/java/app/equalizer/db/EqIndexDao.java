/*
 * Declares insert, update, two lookups by address, and a clear-all operation for EQ index rows,
 * which EqIndexDaoImpl runs against table_eq_index.
 */
package app.equalizer.db;

import java.util.List;

/**
 * table_eq_index 表的Dao类
 * 增删改查
 */
public interface EqIndexDao {

    void insert(EqIndexEntity eqIndexEntity);

    void update(EqIndexEntity eqIndexEntity);

    List<EqIndexEntity> getAllByAddress(String address);

    EqIndexEntity getByAddressAndIndex(String address,int eqIndex);

    void deleteAll();

}
