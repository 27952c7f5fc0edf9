package com.zallemex.commonutils.listener

/**
 * The answer of a request: a result, or the reason it failed.
 */
interface IResultListener<T> {
    fun onSuccess(message: T)

    fun onFail(errorMessage: String)
}
