// Stand-in for WebRTC's audio device module: records the prewarm requests.
package org.webrtc.audio

class AudioProcessingOptions

open class JavaAudioDeviceModule {
    val prewarmed = ArrayList<AudioProcessingOptions?>()

    open fun prewarmRecording(options: AudioProcessingOptions?) {
        prewarmed.add(options)
    }
}
