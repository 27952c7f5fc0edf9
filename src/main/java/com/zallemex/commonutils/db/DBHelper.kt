/*
 * Provides one process-wide Room database named kv_db that exposes a key-value DAO. getDatabase
 * builds it lazily with double-checked locking on a private lock. It builds from the application
 * context, so no Activity is kept alive, and it allows queries on the main thread.
 */
package com.zallemex.commonutils.db

import android.content.Context
import androidx.room.RoomDatabase
import com.zallemex.commonutils.db.dao.KeyValueDao
import androidx.room.Room
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

abstract class DBHelper : RoomDatabase() {

    abstract fun getKeyValueDao(): KeyValueDao

    companion object {
        private const val DB_NAME: String = "kv_db"
        @Volatile
        private var mDBHelper: DBHelper? = null

        /**
         * The zero-length array serves only as the monitor for synchronized.
         */
        private val sLock: ByteArray = ByteArray(0)

        @JvmStatic
        fun getDatabase(pContext: Context): DBHelper {
            if (mDBHelper == null) {
                synchronized(sLock) {
                    // The second check inside the lock stops two threads that both passed the
                    // first check from building two instances.
                    if (mDBHelper == null) {
                        mDBHelper = Room.databaseBuilder(pContext.applicationContext, DBHelper::class.java, DB_NAME).allowMainThreadQueries().build()
                    }
                }
            }
            return mDBHelper!!
        }

        private val MIGRATION_1to2 = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
            }
        }
    }

}
