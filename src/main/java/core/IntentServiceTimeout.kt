package core

import android.content.Intent
import com.google.android.gms.tasks.TaskCompletionSource

/** The intent a service is working on and the completion its caller waits for. */
class IntentServiceTimeout(val intent: Intent, val completion: TaskCompletionSource<Void?>)
