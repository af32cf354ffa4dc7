// Stand-in for Flutter's surface-producer callback (minified E_2).
package io.flutter.view

interface E_2 {
    fun onSurfaceAvailable()
    fun onSurfaceCleanup()
}
