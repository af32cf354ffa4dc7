package media

import android.provider.MediaStore

object MediaLocations {
    val contentRoot = MediaStore.AUTHORITY_URI
}
