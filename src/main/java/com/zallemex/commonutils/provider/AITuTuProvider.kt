/*
 * Serves other apps a one-row cursor of benchmark scores read through CommonJni. onCreate
 * registers the "ai" path under the authority from ProviderUtil and builds the MIME type that
 * getType later returns. query builds the same row whatever uri or arguments it gets. Insert,
 * delete and update change nothing.
 */
package com.zallemex.commonutils.provider

import android.content.ContentProvider
import android.content.ContentValues
import android.content.UriMatcher
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import com.zallemex.commonutils.jni.CommonJni
import app.util.ProviderUtil

/**
 * Exposes the stored scores and settings as a single-row cursor to other apps.
 */
class AITuTuProvider : ContentProvider() {
    private val TAG = AITuTuProvider::class.java.simpleName

    private val uriMatcher = UriMatcher(UriMatcher.NO_MATCH)
    private val typeId = 1
    private var mimeType = ""

    override fun onCreate(): Boolean {
        val authority = ProviderUtil.getAuthority(context, AITuTuProvider::class.java.name)
        // getType depends on this assignment, so mimeType stays empty until onCreate has run.
        mimeType = "vnd.android.cursor.ai/vnd.${authority}"
        // Only the "ai" path under this authority matches typeId 1; every other uri matches
        // UriMatcher.NO_MATCH.
        uriMatcher.addURI(authority, "ai", typeId)
        return true
    }

    override fun query(
        uri: Uri, projection: Array<String>?, selection: String?,
        selectionArgs: Array<String>?, sortOrder: String?
    ): Cursor {
        // Column names pair with the value array by position, so both arrays must keep the same
        // length and order; s3, s4 and b5 to b8 always hold 0.
        val fields = arrayOf("all", "s1", "s2", "s3", "s4", "b1", "b2", "b3", "b4", "b5", "b6", "b7", "b8")
        // Each query reads the scores again; context!! throws if the provider has no context yet.
        val value =
            arrayOf<Any?>(
                CommonJni.getScore(context!!, CommonJni.SID_ALL),
                CommonJni.getScore(context!!, CommonJni.SID_ImageClassification),
                CommonJni.getScore(context!!, CommonJni.SID_ObjectDetection),
                0, 0,
                CommonJni.getScore(context!!, CommonJni.BID_ImageClassification_Speed),
                CommonJni.getScore(context!!, CommonJni.BID_ImageClassification_Accuracy),
                CommonJni.getScore(context!!, CommonJni.BID_ObjectDetection_Speed),
                CommonJni.getScore(context!!, CommonJni.BID_ObjectDetection_Accuracy), 0, 0, 0, 0
            )

        val c = MatrixCursor(fields)
        c.addRow(value)
        return c
    }

    override fun getType(uri: Uri): String? {
        // For example, a uri ending in "/ai" under the registered authority gets mimeType, and any
        // other path gets null.
        if (uriMatcher.match(uri) == typeId)
            return mimeType
        return null
    }

    /**
     * Writes are not supported: insert returns null, and delete and update report 0 rows.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int = 0
    override fun update(
        uri: Uri, values: ContentValues?, selection: String?,
        selectionArgs: Array<String>?
    ): Int = 0
}
