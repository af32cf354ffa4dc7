/*
 * Holds one camera2 capture-session callback in a single immutable field.
 */
package processing

import android.hardware.camera2.CameraCaptureSession

class CaptureCallbackHolder(val callback: CameraCaptureSession.CaptureCallback)
