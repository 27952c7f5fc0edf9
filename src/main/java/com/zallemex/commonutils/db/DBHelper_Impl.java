package com.zallemex.commonutils.db;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import util.KeyValueDao;
import app.util.KeyValueDaoImpl;
import app.util.ui;
import app.util.uy;
import app.util.vk;
import app.util.we;
import app.util.wj;
import app.util.wr;
import app.util.ws;

/**
 * Database with a single table, `kv`. The KeyValueDao is built from it lazily, on first request.
 */
public final class DBHelper_Impl extends DBHelper {
  private volatile KeyValueDao _keyValueDao;

  @Override
  public ws b(ui configuration) {
    final vk _openCallback = new vk(configuration, new vk.a(1) {
      // creates the schema
      @Override
      public void n(wr _db) {
        // Only key, valueString and the five array columns may be NULL. Every row needs a value in
        // each scalar column. id is AUTOINCREMENT, so ids are not reused after deletes.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `kv` (`key` TEXT, `valueString` TEXT, `valueBoolean` INTEGER NOT NULL, `valueDouble` REAL NOT NULL, `valueFloat` REAL NOT NULL, `valueLong` INTEGER NOT NULL, `valueInt` INTEGER NOT NULL, `valueStringArray` TEXT, `valueDoubleArray` TEXT, `valueFloatArray` TEXT, `valueLongArray` TEXT, `valueIntArray` TEXT, `groupId` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `time` INTEGER NOT NULL)");
        // With this unique index a second row with an existing key is rejected unless the insert
        // replaces it. SQLite still allows several rows whose key is NULL.
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_kv_key` ON `kv` (`key`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // This hash must equal the first string passed after the callback below; change both
        // together when the schema changes.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'c603eeb1b526a4191e00f2aefc734d7d')");
      }

      // drops the schema and notifies the callbacks
      @Override
      public void m(wr _db) {
        _db.execSQL("DROP TABLE IF EXISTS `kv`");
        if (aGa != null) {
          for (int _i = 0, _size = aGa.size(); _i < _size; _i++) {
            aGa.get(_i).f(_db);
          }
        }
      }

      @Override
      public void d(wr _db) {
        if (aGa != null) {
          for (int _i = 0, _size = aGa.size(); _i < _size; _i++) {
            aGa.get(_i).d(_db);
          }
        }
      }

      @Override
      public void e(wr _db) {
        // aFU is set before c(_db) and the registered callbacks run, so all of them see this
        // connection.
        aFU = _db;
        DBHelper_Impl.this.c(_db);
        if (aGa != null) {
          for (int _i = 0, _size = aGa.size(); _i < _size; _i++) {
            aGa.get(_i).e(_db);
          }
        }
      }

      @Override
      public void q(wr _db) {
        we.t(_db);
      }

      // checks the existing table against the expected schema
      @Override
      public vk.b p(wr _db) {
        // Must mirror the CREATE TABLE text column for column: name, type, NOT NULL flag and
        // primary-key position (1 only for id). Any drift makes the comparison below fail on every
        // open.
        final HashMap<String, wj.a> _columnsKv = new HashMap<String, wj.a>(15);
        _columnsKv.put("key", new wj.a("key", "TEXT", false, 0, null, 1));
        _columnsKv.put("valueString", new wj.a("valueString", "TEXT", false, 0, null, 1));
        _columnsKv.put("valueBoolean", new wj.a("valueBoolean", "INTEGER", true, 0, null, 1));
        _columnsKv.put("valueDouble", new wj.a("valueDouble", "REAL", true, 0, null, 1));
        _columnsKv.put("valueFloat", new wj.a("valueFloat", "REAL", true, 0, null, 1));
        _columnsKv.put("valueLong", new wj.a("valueLong", "INTEGER", true, 0, null, 1));
        _columnsKv.put("valueInt", new wj.a("valueInt", "INTEGER", true, 0, null, 1));
        _columnsKv.put("valueStringArray", new wj.a("valueStringArray", "TEXT", false, 0, null, 1));
        _columnsKv.put("valueDoubleArray", new wj.a("valueDoubleArray", "TEXT", false, 0, null, 1));
        _columnsKv.put("valueFloatArray", new wj.a("valueFloatArray", "TEXT", false, 0, null, 1));
        _columnsKv.put("valueLongArray", new wj.a("valueLongArray", "TEXT", false, 0, null, 1));
        _columnsKv.put("valueIntArray", new wj.a("valueIntArray", "TEXT", false, 0, null, 1));
        _columnsKv.put("groupId", new wj.a("groupId", "INTEGER", true, 0, null, 1));
        _columnsKv.put("id", new wj.a("id", "INTEGER", true, 1, null, 1));
        _columnsKv.put("time", new wj.a("time", "INTEGER", true, 0, null, 1));
        final HashSet<wj.b> _foreignKeysKv = new HashSet<wj.b>(0);
        final HashSet<wj.d> _indicesKv = new HashSet<wj.d>(1);
        _indicesKv.add(new wj.d("index_kv_key", true, Arrays.asList("key")));
        final wj _infoKv = new wj("kv", _columnsKv, _foreignKeysKv, _indicesKv);
        final wj _existingKv = wj.d(_db, "kv");
        // On mismatch the result carries false and a message listing the expected and found
        // layouts.
        if (! _infoKv.equals(_existingKv)) {
          return new vk.b(false, "kv(com.zallemex.commonutils.db.entity.KeyValue).\n"
                  + " Expected:\n" + _infoKv + "\n"
                  + " Found:\n" + _existingKv);
        }
        return new vk.b(true, null);
      }

      @Override
      public void r(wr _db) {
      }
    }, "c603eeb1b526a4191e00f2aefc734d7d", "6e375ca4fdd4d725a56badf06fb099bc");
    final ws.b _sqliteConfig = ws.b.av(configuration.context)
        .aM(configuration.name)
        .a(_openCallback)
            .yB();
    final ws _helper = configuration.aEp.a(_sqliteConfig);
    return _helper;
  }

  @Override
  public uy xZ() {
    // There are no shadow tables or views; `kv` is the only table passed on.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new uy(this, _shadowTablesMap, _viewTables, "kv");
  }

  @Override
  public void ya() {
    super.yb();
    final wr _db = super.xY().yo();
    try {
      // endTransaction sits in finally, so the transaction is ended even when the delete throws.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `kv`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Once the transaction has ended, a FULL checkpoint writes the WAL content into the database
      // file. Only the side effect is wanted, so the result is closed at once.
      _db.aK("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction, so it is skipped while an outer transaction is
      // still open.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public KeyValueDao getKeyValueDao() {
    // Double-checked locking. The volatile field makes a DAO built by one thread fully visible to
    // others, and at most one instance is ever created.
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
