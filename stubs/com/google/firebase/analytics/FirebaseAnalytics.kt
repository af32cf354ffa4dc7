// Stand-in for FirebaseAnalytics: holds its measurement service.
package com.google.firebase.analytics

import com.google.android.gms.internal.measurement.y3_2

class FirebaseAnalytics(val a: y3_2)
