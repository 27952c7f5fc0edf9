package app.util

import okhttp3.MediaType
import okhttp3.RequestBody

/**
 * Request bodies: the fields as a JSON object.
 */
object RequestHelper {

    private val JSON = MediaType.get("application/json; charset=utf-8")

    @JvmStatic
    fun buildRequestBody(fields: Map<String, Any>): RequestBody = RequestBody.create(JSON, JsonUtil.toJson(fields))
}
