package bytes

/**
 * Bytes held in segments; directory[i] is the end offset of segment i in the whole.
 */
class SegmentedBytes(val segments: Array<ByteArray>, val directory: IntArray)
