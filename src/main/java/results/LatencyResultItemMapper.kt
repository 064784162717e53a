package results

import app.mapping.Mapper
import speedtest.TrafficStats2

/**
 * One server's round trips; a server that never answered gives no item.
 */
class LatencyResultItemMapper : Mapper<TrafficStats2.Item, LatencyResultItem?> {
    override fun map(input: TrafficStats2.Item): LatencyResultItem? {
        if (input.samples.isEmpty()) return null
        return LatencyResultItem(input.url, input.samples.size, input.samples.minOrNull(),
            TrafficStats2.percentile(input.samples, 50), input.samples.maxOrNull())
    }
}
