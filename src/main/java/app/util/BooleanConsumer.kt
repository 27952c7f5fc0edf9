package app.util

fun interface BooleanConsumer<T> {
    fun accept(value: T)
}
