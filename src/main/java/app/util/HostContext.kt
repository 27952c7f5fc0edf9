package app.util

import androidx.appcompat.app.AppCompatActivity

/**
 * The base of the library's own screens.
 */
open class HostContext : AppCompatActivity()
