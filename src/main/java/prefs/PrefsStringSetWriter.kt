/*
 * Holds a deque of strings together with a SharedPreferences instance, a key and a separator.
 */
package prefs

import android.content.SharedPreferences
import java.util.ArrayDeque

class PrefsStringSetWriter(val queue: ArrayDeque<String>, val preferences: SharedPreferences, val key: String, val separator: String)
