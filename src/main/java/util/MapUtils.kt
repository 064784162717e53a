package util

fun <K, V> putIfNotNull(targetMap: HashMap<K, V>, key: K, value: V?) {
    value?.let { targetMap[key] = it }
}
