/*
 * Builds a display label from the filter settings by joining the selected "2G/3G", "4G" and "5G"
 * parts with "/", always in that order.
 */
package app.coverage

import app.mapping.Mapper

class NetworkTypeLabelMapper: Mapper<Any?, Any?> {
    override fun map(input: Any?): Any? {
        val settings = input as CoverageMapFilterSettings
        val networkTypeLabel = StringBuilder()

        if (settings.is2g3gSelected) {
            networkTypeLabel.append("2G/3G")
        }

        if (settings.is4gSelected) {
            if (settings.is2g3gSelected) {
                networkTypeLabel.append("/")
            }

            networkTypeLabel.append("4G")
        }

        if (settings.is5gSelected) {
            // A slash goes before 5G only when an earlier part was appended. For example, 2G/3G
            // plus 5G gives "2G/3G/5G", and with no flags set the label is empty.
            if (settings.is4gSelected ||
                settings.is2g3gSelected)
            {
                networkTypeLabel.append("/")
            }

            networkTypeLabel.append("5G")
        }

        return networkTypeLabel.toString()
    }
}
