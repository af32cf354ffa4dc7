package requests

import android.hardware.camera2.CameraCaptureSession
import capture.CaptureRequest2

/** The capture callback of one processing request. */
class RequestWrapper(val request: CaptureRequest2?) : CameraCaptureSession.CaptureCallback()
