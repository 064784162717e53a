package app.mapper

/**
 * Converts between a stored row and its model.
 */
interface Mapper2<R, M> {
    fun toRow(model: M): R

    fun fromRow(row: R): M
}
