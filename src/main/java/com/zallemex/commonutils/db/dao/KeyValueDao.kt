package com.zallemex.commonutils.db.dao

import com.zallemex.commonutils.db.entity.KeyValue

/**
 * Access to table `kv`; app.util.KeyValueDaoImpl implements it over Room.
 */
interface KeyValueDao {

    fun insert(keyValue: KeyValue): Long

    fun delete(keyValue: KeyValue): Int

    fun update(keyValue: KeyValue): Int

    fun deleteByKey(key: String): Int

    fun deleteByDate(time: Long): Int

    fun queryByKey(key: String): KeyValue?

    fun queryByGroupId(groupId: Int): List<KeyValue>

    /**
     * Stores the value under its key with the current time; a row with the same key is replaced.
     */
    fun save(keyValue: KeyValue): Long {
        keyValue.modifyTime = System.currentTimeMillis()
        return insert(keyValue)
    }
}
