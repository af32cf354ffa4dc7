package ringtone

/** Picks a ringtone in the system picker; the choice comes back as the activity result for [requestCode]. */
class RingtonePicker(val requestCode: Int)
