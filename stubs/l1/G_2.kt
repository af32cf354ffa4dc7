// Stand-in for the media player's ParserException (minified l1.G_2).
package l1

import java.io.IOException

class G_2(message: String?) : IOException(message)
