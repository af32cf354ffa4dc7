// Stand-in for the media player's xs:dateTime timing parser (minified n2.k).
package n2

class k
