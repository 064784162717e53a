package app.mapping

interface Mapper<I, O> {
    fun map(input: I): O
}
