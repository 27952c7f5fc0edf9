/*
 * Stores KeyValue entities in the SQLite table kv through Room, one row of fifteen columns per
 * entity, and reads rows back into new entities. Insert, delete and update use Room adapters whose
 * SQL and bind indices must match column for column. Each write runs in its own transaction, which
 * commits only if the statement returns. Deletes by key or time reuse shared prepared statements
 * that are acquired, bound and released on each call. Array fields are turned into strings by one
 * Converters instance on the way in and parsed back on the way out. Both queries sort by time,
 * newest first.
 */
package app.util;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.zallemex.commonutils.db.dao.KeyValueDao;
import com.zallemex.commonutils.db.entity.KeyValue;

import java.util.ArrayList;
import java.util.List;

public final class KeyValueDaoImpl implements KeyValueDao {
  /**
   * The write binding and the read mapping both use this one instance. Each array-to-string method
   * and its string-to-array partner must stay inverse, or rows will not read back as they were
   * written.
   */
  private final Converters __converters = new Converters();

  private final RoomDatabase __db;

  private final EntityInsertionAdapter<KeyValue> __insertionAdapterOfKeyValue;

  private final EntityDeletionOrUpdateAdapter<KeyValue> __deletionAdapterOfKeyValue;

  private final EntityDeletionOrUpdateAdapter<KeyValue> __updateAdapterOfKeyValue;

  /**
   * Shared statements are pooled by Room. Each call must release what it acquired, and it does so
   * in its finally block.
   */
  private final SharedSQLiteStatement __preparedStmtOfClearKey;

  private final SharedSQLiteStatement __preparedStmtOfClearTime;

  public KeyValueDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    // Writes every field of the entity. The id is bound through nullif, as the SQL shows.
    this.__insertionAdapterOfKeyValue = new EntityInsertionAdapter<KeyValue>(__db) {
      @Override
      public String createQuery() {
        // The 15 placeholders must stay in the same order as the bind indices in bind() below.
        // nullif(?, 0) writes an id of 0 as NULL, so an entity whose id is still 0 is never stored
        // with id 0.
        return "INSERT OR REPLACE INTO `kv` (`key`,`valueString`,`valueBoolean`,`valueDouble`,`valueFloat`,`valueLong`,`valueInt`,`valueStringArray`,`valueDoubleArray`,`valueFloatArray`,`valueLongArray`,`valueIntArray`,`groupId`,`id`,`time`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,nullif(?, 0),?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, KeyValue value) {
        // Only the String and array columns can be bound as NULL. Primitive fields are always
        // bound as numbers.
        if (value.getKey() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getKey());
        }
        if (value.getValueString() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getValueString());
        }
        final int _tmp;
        // The boolean is stored as 1 or 0. The readers treat any nonzero value as true.
        _tmp = value.getValueBoolean() ? 1 : 0;
        stmt.bindLong(3, _tmp);
        stmt.bindDouble(4, value.getValueDouble());
        // The float is widened to double for binding, and the readers narrow it back with
        // getFloat.
        stmt.bindDouble(5, value.getValueFloat());
        stmt.bindLong(6, value.getValueLong());
        stmt.bindLong(7, value.getValueInt());
        final String _tmp_1;
        _tmp_1 = __converters.stringArrayToString(value.getValueStringArray());
        if (_tmp_1 == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, _tmp_1);
        }
        final String _tmp_2;
        _tmp_2 = __converters.doubleArrayToString(value.getValueDoubleArray());
        if (_tmp_2 == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, _tmp_2);
        }
        final String _tmp_3;
        _tmp_3 = __converters.floatArrayToString(value.getValueFloatArray());
        if (_tmp_3 == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, _tmp_3);
        }
        final String _tmp_4;
        _tmp_4 = __converters.longArrayToString(value.getValueLongArray());
        if (_tmp_4 == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, _tmp_4);
        }
        final String _tmp_5;
        _tmp_5 = __converters.intArrayToString(value.getValueIntArray());
        if (_tmp_5 == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, _tmp_5);
        }
        stmt.bindLong(13, value.getGroupId());
        stmt.bindLong(14, value.getId());
        stmt.bindLong(15, value.getModifyTime());
      }
    };
    // Matches on id alone, so the entity's other fields play no part in which row is deleted.
    this.__deletionAdapterOfKeyValue = new EntityDeletionOrUpdateAdapter<KeyValue>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `kv` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, KeyValue value) {
        stmt.bindLong(1, value.getId());
      }
    };
    // Rewrites all columns of the row whose id matches. Under OR REPLACE, SQLite resolves a clash
    // on a unique constraint by deleting the other row instead of failing.
    this.__updateAdapterOfKeyValue = new EntityDeletionOrUpdateAdapter<KeyValue>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR REPLACE `kv` SET `key` = ?,`valueString` = ?,`valueBoolean` = ?,`valueDouble` = ?,`valueFloat` = ?,`valueLong` = ?,`valueInt` = ?,`valueStringArray` = ?,`valueDoubleArray` = ?,`valueFloatArray` = ?,`valueLongArray` = ?,`valueIntArray` = ?,`groupId` = ?,`id` = ?,`time` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, KeyValue value) {
        if (value.getKey() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getKey());
        }
        if (value.getValueString() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getValueString());
        }
        final int _tmp;
        _tmp = value.getValueBoolean() ? 1 : 0;
        stmt.bindLong(3, _tmp);
        stmt.bindDouble(4, value.getValueDouble());
        stmt.bindDouble(5, value.getValueFloat());
        stmt.bindLong(6, value.getValueLong());
        stmt.bindLong(7, value.getValueInt());
        final String _tmp_1;
        _tmp_1 = __converters.stringArrayToString(value.getValueStringArray());
        if (_tmp_1 == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, _tmp_1);
        }
        final String _tmp_2;
        _tmp_2 = __converters.doubleArrayToString(value.getValueDoubleArray());
        if (_tmp_2 == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, _tmp_2);
        }
        final String _tmp_3;
        _tmp_3 = __converters.floatArrayToString(value.getValueFloatArray());
        if (_tmp_3 == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, _tmp_3);
        }
        final String _tmp_4;
        _tmp_4 = __converters.longArrayToString(value.getValueLongArray());
        if (_tmp_4 == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, _tmp_4);
        }
        final String _tmp_5;
        _tmp_5 = __converters.intArrayToString(value.getValueIntArray());
        if (_tmp_5 == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, _tmp_5);
        }
        stmt.bindLong(13, value.getGroupId());
        stmt.bindLong(14, value.getId());
        stmt.bindLong(15, value.getModifyTime());
        // Index 16 is the WHERE id. An entity whose id is not in the table changes nothing, and
        // handle returns 0.
        stmt.bindLong(16, value.getId());
      }
    };
    // One parameter: the key whose rows are all removed, whatever their group.
    this.__preparedStmtOfClearKey = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM kv WHERE `key` = ?";
        return _query;
      }
    };
    // Removes rows whose time is strictly greater than the argument. For example, time 100 deletes
    // rows at 101 and later and keeps the row at 100.
    this.__preparedStmtOfClearTime = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM kv WHERE `time` > ?";
        return _query;
      }
    };
  }

  @Override
  public long insert(final KeyValue keyValue) {
    // Room's check for a suspending transaction runs before this method opens its own.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // With INSERT OR REPLACE, a row that clashes on a unique constraint is replaced instead of
      // raising an error, and the new row id is returned.
      long _result = __insertionAdapterOfKeyValue.insertAndReturnId(keyValue);
      // Marking success before returning lets the commit happen in finally. If the adapter throws,
      // endTransaction rolls the write back.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int delete(final KeyValue keyValue) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      int _total = 0;
      // handle returns the number of rows removed, which is 0 when no row has this id.
      _total += __deletionAdapterOfKeyValue.handle(keyValue);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(final KeyValue keyValue) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      int _total = 0;
      // Rows changed by the update, 0 when the id is absent.
      _total += __updateAdapterOfKeyValue.handle(keyValue);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteByKey(final String key) {
    __db.assertNotSuspendingTransaction();
    // The statement is taken from the pool before the transaction starts and goes back only in
    // finally, after the transaction ends.
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearKey.acquire();
    // A null key binds NULL. In SQL, key = NULL matches no row, so deleteByKey(null) deletes
    // nothing and returns 0.
    if (key == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, key);
    }
    __db.beginTransaction();
    try {
      // Returns how many rows were deleted.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearKey.release(_stmt);
    }
  }

  @Override
  public int deleteByDate(final long time) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearTime.acquire();
    // The argument is compared as a raw long, in whatever unit the stored time column uses.
    _stmt.bindLong(1, time);
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearTime.release(_stmt);
    }
  }

  @Override
  public KeyValue queryByKey(final String key) {
    // Several rows may share a key. The DESC order makes the first row the newest one, and only
    // that row is returned.
    final String _sql = "SELECT * FROM kv WHERE `key` = ? ORDER BY `time` DESC";
    // Pooled query with one bind slot, released in finally together with the cursor.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (key == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, key);
    }
    __db.assertNotSuspendingTransaction();
    // The two trailing arguments leave the cursor uncopied and without a cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Each lookup throws if the column is missing, so a schema mismatch fails here, before any
      // row is mapped.
      final int _cursorIndexOfKey = CursorUtil.getColumnIndexOrThrow(_cursor, "key");
      final int _cursorIndexOfValueString = CursorUtil.getColumnIndexOrThrow(_cursor, "valueString");
      final int _cursorIndexOfValueBoolean = CursorUtil.getColumnIndexOrThrow(_cursor, "valueBoolean");
      final int _cursorIndexOfValueDouble = CursorUtil.getColumnIndexOrThrow(_cursor, "valueDouble");
      final int _cursorIndexOfValueFloat = CursorUtil.getColumnIndexOrThrow(_cursor, "valueFloat");
      final int _cursorIndexOfValueLong = CursorUtil.getColumnIndexOrThrow(_cursor, "valueLong");
      final int _cursorIndexOfValueInt = CursorUtil.getColumnIndexOrThrow(_cursor, "valueInt");
      final int _cursorIndexOfValueStringArray = CursorUtil.getColumnIndexOrThrow(_cursor, "valueStringArray");
      final int _cursorIndexOfValueDoubleArray = CursorUtil.getColumnIndexOrThrow(_cursor, "valueDoubleArray");
      final int _cursorIndexOfValueFloatArray = CursorUtil.getColumnIndexOrThrow(_cursor, "valueFloatArray");
      final int _cursorIndexOfValueLongArray = CursorUtil.getColumnIndexOrThrow(_cursor, "valueLongArray");
      final int _cursorIndexOfValueIntArray = CursorUtil.getColumnIndexOrThrow(_cursor, "valueIntArray");
      final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
      final KeyValue _result;
      // Only the first row is mapped, and any later rows are ignored.
      if(_cursor.moveToFirst()) {
        _result = new KeyValue();
        _result.setKey(_cursor.getString(_cursorIndexOfKey));
        _result.setValueString(_cursor.getString(_cursorIndexOfValueString));
        final boolean _tmpValueBoolean;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfValueBoolean);
        // Any nonzero stored value gives true, so the 1/0 written by bind reads back as written.
        _tmpValueBoolean = _tmp != 0;
        _result.setValueBoolean(_tmpValueBoolean);
        _result.setValueDouble(_cursor.getDouble(_cursorIndexOfValueDouble));
        _result.setValueFloat(_cursor.getFloat(_cursorIndexOfValueFloat));
        _result.setValueLong(_cursor.getLong(_cursorIndexOfValueLong));
        _result.setValueInt(_cursor.getInt(_cursorIndexOfValueInt));
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfValueStringArray);
        // A NULL column reaches the converter as a null string, and the converter decides what the
        // entity receives.
        _result.setValueStringArray(__converters.stringToStringArray(_tmp_1));
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfValueDoubleArray);
        _result.setValueDoubleArray(__converters.stringToDoubleArray(_tmp_2));
        final String _tmp_3;
        _tmp_3 = _cursor.getString(_cursorIndexOfValueFloatArray);
        _result.setValueFloatArray(__converters.stringToFloatArray(_tmp_3));
        final String _tmp_4;
        _tmp_4 = _cursor.getString(_cursorIndexOfValueLongArray);
        _result.setValueLongArray(__converters.stringToLongArray(_tmp_4));
        final String _tmp_5;
        _tmp_5 = _cursor.getString(_cursorIndexOfValueIntArray);
        _result.setValueIntArray(__converters.stringToIntArray(_tmp_5));
        _result.setGroupId(_cursor.getInt(_cursorIndexOfGroupId));
        _result.setId(_cursor.getInt(_cursorIndexOfId));
        // The time column fills modifyTime, the same field that bind writes to index 15.
        _result.setModifyTime(_cursor.getLong(_cursorIndexOfTime));
      } else {
        // No match, including a null key, gives null rather than an empty entity.
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed and the query released even if mapping throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<KeyValue> queryByGroupId(final int groupId) {
    // Returns every row of the group, newest first by time.
    final String _sql = "SELECT * FROM kv WHERE `groupId` = ? ORDER BY `time` DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, groupId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfKey = CursorUtil.getColumnIndexOrThrow(_cursor, "key");
      final int _cursorIndexOfValueString = CursorUtil.getColumnIndexOrThrow(_cursor, "valueString");
      final int _cursorIndexOfValueBoolean = CursorUtil.getColumnIndexOrThrow(_cursor, "valueBoolean");
      final int _cursorIndexOfValueDouble = CursorUtil.getColumnIndexOrThrow(_cursor, "valueDouble");
      final int _cursorIndexOfValueFloat = CursorUtil.getColumnIndexOrThrow(_cursor, "valueFloat");
      final int _cursorIndexOfValueLong = CursorUtil.getColumnIndexOrThrow(_cursor, "valueLong");
      final int _cursorIndexOfValueInt = CursorUtil.getColumnIndexOrThrow(_cursor, "valueInt");
      final int _cursorIndexOfValueStringArray = CursorUtil.getColumnIndexOrThrow(_cursor, "valueStringArray");
      final int _cursorIndexOfValueDoubleArray = CursorUtil.getColumnIndexOrThrow(_cursor, "valueDoubleArray");
      final int _cursorIndexOfValueFloatArray = CursorUtil.getColumnIndexOrThrow(_cursor, "valueFloatArray");
      final int _cursorIndexOfValueLongArray = CursorUtil.getColumnIndexOrThrow(_cursor, "valueLongArray");
      final int _cursorIndexOfValueIntArray = CursorUtil.getColumnIndexOrThrow(_cursor, "valueIntArray");
      final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
      // The capacity is taken from the row count. No match gives an empty list, never null.
      final List<KeyValue> _result = new ArrayList<KeyValue>(_cursor.getCount());
      // moveToNext starts before the first row, so every row is visited once, in the query's
      // order.
      while(_cursor.moveToNext()) {
        final KeyValue _item;
        _item = new KeyValue();
        _item.setKey(_cursor.getString(_cursorIndexOfKey));
        _item.setValueString(_cursor.getString(_cursorIndexOfValueString));
        final boolean _tmpValueBoolean;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfValueBoolean);
        _tmpValueBoolean = _tmp != 0;
        _item.setValueBoolean(_tmpValueBoolean);
        _item.setValueDouble(_cursor.getDouble(_cursorIndexOfValueDouble));
        _item.setValueFloat(_cursor.getFloat(_cursorIndexOfValueFloat));
        _item.setValueLong(_cursor.getLong(_cursorIndexOfValueLong));
        _item.setValueInt(_cursor.getInt(_cursorIndexOfValueInt));
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfValueStringArray);
        _item.setValueStringArray(__converters.stringToStringArray(_tmp_1));
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfValueDoubleArray);
        _item.setValueDoubleArray(__converters.stringToDoubleArray(_tmp_2));
        final String _tmp_3;
        _tmp_3 = _cursor.getString(_cursorIndexOfValueFloatArray);
        _item.setValueFloatArray(__converters.stringToFloatArray(_tmp_3));
        final String _tmp_4;
        _tmp_4 = _cursor.getString(_cursorIndexOfValueLongArray);
        _item.setValueLongArray(__converters.stringToLongArray(_tmp_4));
        final String _tmp_5;
        _tmp_5 = _cursor.getString(_cursorIndexOfValueIntArray);
        _item.setValueIntArray(__converters.stringToIntArray(_tmp_5));
        _item.setGroupId(_cursor.getInt(_cursorIndexOfGroupId));
        _item.setId(_cursor.getInt(_cursorIndexOfId));
        _item.setModifyTime(_cursor.getLong(_cursorIndexOfTime));
        // Each row becomes a new entity, so the list holds no shared objects.
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Delegates to the interface's default implementation
  @Override
  public long save(final KeyValue keyValue) {
    // Whether save inserts or updates is left to that default method.
    return KeyValueDao.DefaultImpls.save(this, keyValue);
  }
}
