package tuple

/**
 * Four values held together, read back by position.
 */
class Quadruple(val first: Any, val second: Any, val third: Any, val fourth: Any)
