// Stand-in for the DASH source's stale-manifest error (minified E1.w_2).
package E1

import java.io.IOException

class w_2 : IOException()
