package app.loader

/**
 * A title and a message kept together, e.g. as a view's tag.
 */
data class StringPair(val first: String, val second: String)
