package com.zallemex.commonutils.db

import android.content.Context
import androidx.room.RoomDatabase
import com.zallemex.commonutils.db.dao.KeyValueDao
import app.util.vh
import app.util.wa
import app.util.wr

abstract class DBHelper : RoomDatabase() {

    abstract fun keyValueDao(): KeyValueDao

    companion object {
        private const val DB_NAME: String = "kv_db"
        @Volatile
        private var mDBHelper: DBHelper? = null

        private val sLock: ByteArray = ByteArray(0)

        @JvmStatic
        fun getInstance(pContext: Context): DBHelper {
            // The first check skips the lock once built, and volatile makes the write visible. The
            // second check stops two threads both building it.
            if (mDBHelper == null) {
                synchronized(sLock) {
                    if (mDBHelper == null) {
                        // The application context keeps the singleton from holding an Activity.
                        mDBHelper = vh.a(pContext.applicationContext, DBHelper::class.java, DB_NAME).yg().yk()
                    }
                }
            }
            return mDBHelper!!
        }

        private val MIGRATION_1to2 = object : wa(1, 2) {
            override fun s(database: wr) {
            }
        }
    }

}
