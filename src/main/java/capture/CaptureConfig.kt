package capture

/** Settings of one capture. */
class CaptureConfig
