package analytics

import com.google.firebase.analytics.FirebaseAnalytics

/** Analytics calls from Dart, made on [analytics]. */
class AnalyticsHandler(val analytics: FirebaseAnalytics)
