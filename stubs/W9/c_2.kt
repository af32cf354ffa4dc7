// Stand-in for the coroutines continuation (minified W9.c_2).
package W9

interface c_2
