// Stand-in for CameraX's ExtraCroppingQuirk: only its class is used, as a quirk lookup key.
package androidx.camera.camera2.compat.quirk

class ExtraCroppingQuirk
