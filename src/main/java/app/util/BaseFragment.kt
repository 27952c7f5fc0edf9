package app.util

import androidx.fragment.app.Fragment

/**
 * The app's fragments, each with its name for the logs.
 */
abstract class BaseFragment : Fragment() {
    abstract val className: String
}
