/*
 * Room database implementation for a single key-value table `kv`. createOpenHelper builds a
 * RoomOpenHelper delegate that creates, drops, validates and opens the schema at version 1, then
 * hands it to the SQLite helper factory named in the configuration. On open, the delegate stores
 * the connection and starts the invalidation tracker, which watches only `kv`. clearAllTables
 * empties that table, and getKeyValueDao lazily builds one shared DAO bound to this database.
 */
package com.zallemex.commonutils.db;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.zallemex.commonutils.db.dao.KeyValueDao;
import app.util.KeyValueDaoImpl;

public final class DBHelper_Impl extends DBHelper {
  /**
   * Written once under the lock in getKeyValueDao; volatile, so a thread reading it outside the
   * lock sees a fully built DAO rather than a stale null.
   */
  private volatile KeyValueDao _keyValueDao;

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate(1) fixes the schema version at 1; the two hash strings passed at the end are what
    // RoomOpenHelper compares with the value stored in room_master_table when an existing database
    // is opened.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      // creates the schema
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `kv` (`key` TEXT, `valueString` TEXT, `valueBoolean` INTEGER NOT NULL, `valueDouble` REAL NOT NULL, `valueFloat` REAL NOT NULL, `valueLong` INTEGER NOT NULL, `valueInt` INTEGER NOT NULL, `valueStringArray` TEXT, `valueDoubleArray` TEXT, `valueFloatArray` TEXT, `valueLongArray` TEXT, `valueIntArray` TEXT, `groupId` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `time` INTEGER NOT NULL)");
        // The unique index allows at most one row per non-null key; `key` itself is nullable, and
        // SQLite unique indexes do not treat NULLs as equal, so several rows with a null key can
        // coexist.
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_kv_key` ON `kv` (`key`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // One fixed id with INSERT OR REPLACE keeps a single identity row, overwritten rather than
        // duplicated if this runs again.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'c603eeb1b526a4191e00f2aefc734d7d')");
      }

      // drops the schema and notifies the callbacks
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only `kv` is dropped; afterwards each registered callback's onDestructiveMigration runs
        // with the same connection.
        _db.execSQL("DROP TABLE IF EXISTS `kv`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks may be null when no callbacks were registered, so every loop over it is
        // guarded.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is set before c(_db) and the registered callbacks run, so all of them see this
        // connection.
        mDatabase = _db;
        DBHelper_Impl.this.internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // checks the existing table against the expected schema
      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Expected shape of `kv`, mirroring createAllTables: capacity 15 equals the column count,
        // the NOT NULL columns are marked true, and only `id` has primary-key position 1 while
        // every other column has 0.
        final HashMap<String, TableInfo.Column> _columnsKv = new HashMap<String, TableInfo.Column>(15);
        _columnsKv.put("key", new TableInfo.Column("key", "TEXT", false, 0, null, 1));
        _columnsKv.put("valueString", new TableInfo.Column("valueString", "TEXT", false, 0, null, 1));
        _columnsKv.put("valueBoolean", new TableInfo.Column("valueBoolean", "INTEGER", true, 0, null, 1));
        _columnsKv.put("valueDouble", new TableInfo.Column("valueDouble", "REAL", true, 0, null, 1));
        _columnsKv.put("valueFloat", new TableInfo.Column("valueFloat", "REAL", true, 0, null, 1));
        _columnsKv.put("valueLong", new TableInfo.Column("valueLong", "INTEGER", true, 0, null, 1));
        _columnsKv.put("valueInt", new TableInfo.Column("valueInt", "INTEGER", true, 0, null, 1));
        _columnsKv.put("valueStringArray", new TableInfo.Column("valueStringArray", "TEXT", false, 0, null, 1));
        _columnsKv.put("valueDoubleArray", new TableInfo.Column("valueDoubleArray", "TEXT", false, 0, null, 1));
        _columnsKv.put("valueFloatArray", new TableInfo.Column("valueFloatArray", "TEXT", false, 0, null, 1));
        _columnsKv.put("valueLongArray", new TableInfo.Column("valueLongArray", "TEXT", false, 0, null, 1));
        _columnsKv.put("valueIntArray", new TableInfo.Column("valueIntArray", "TEXT", false, 0, null, 1));
        _columnsKv.put("groupId", new TableInfo.Column("groupId", "INTEGER", true, 0, null, 1));
        _columnsKv.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsKv.put("time", new TableInfo.Column("time", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysKv = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesKv = new HashSet<TableInfo.Index>(1);
        _indicesKv.add(new TableInfo.Index("index_kv_key", true, Arrays.asList("key")));
        final TableInfo _infoKv = new TableInfo("kv", _columnsKv, _foreignKeysKv, _indicesKv);
        // TableInfo.read inspects the live table; equality covers columns, foreign keys and
        // indices, so a missing unique index on `key` also fails validation.
        final TableInfo _existingKv = TableInfo.read(_db, "kv");
        if (! _infoKv.equals(_existingKv)) {
          // A false result carries both descriptions, so the failure shows the expected schema
          // beside the one found.
          return new RoomOpenHelper.ValidationResult(false, "kv(com.zallemex.commonutils.db.entity.KeyValue).\n"
                  + " Expected:\n" + _infoKv + "\n"
                  + " Found:\n" + _existingKv);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }
    }, "c603eeb1b526a4191e00f2aefc734d7d", "6e375ca4fdd4d725a56badf06fb099bc");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
            .build();
    // The concrete helper comes from the factory in the configuration; this method only supplies
    // the database name and the open callback.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // No FTS shadow tables and no views, so the tracker observes only the `kv` table for change
    // notifications.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "kv");
  }

  @Override
  public void clearAllTables() {
    // Refuses to run on the main thread, because the delete, checkpoint and VACUUM are blocking
    // disk work.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `kv`");
      super.setTransactionSuccessful();
    } finally {
      // endTransaction sits in finally so the transaction is closed even if the delete throws;
      // without setTransactionSuccessful it rolls back.
      super.endTransaction();
      // The full WAL checkpoint moves committed pages into the main file before VACUUM rebuilds
      // it. VACUUM is skipped while an outer transaction is still open, since SQLite rejects
      // VACUUM inside a transaction.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public KeyValueDao getKeyValueDao() {
    // Double-checked locking: the fast path skips the lock once the DAO exists, and the second
    // null check inside the lock stops two racing threads from each creating one.
    if (_keyValueDao != null) {
      return _keyValueDao;
    } else {
      synchronized(this) {
        if(_keyValueDao == null) {
          _keyValueDao = new KeyValueDaoImpl(this);
        }
        return _keyValueDao;
      }
    }
  }
}
