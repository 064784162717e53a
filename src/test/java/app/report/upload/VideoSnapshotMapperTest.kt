package app.report.upload

import app.report.model.CoreResultItem
import app.report.model.LocationInfo
import app.report.model.ScreenState
import app.report.model.ServiceStateInfo
import app.report.model.TracerouteResult
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

class VideoSnapshotMapperTest {

    @Test
    fun aSnapshotKeepsALocationOnlyWithBothCoordinatesAndWritesFlagsAsNumbers() {
        val snapshot = CoreResultItem(7, 1000, "CORE", 35,
            location = LocationInfo(latitude = 52.5, altitude = 30.0),
            serviceState = ServiceStateInfo(isRoaming = true, isUsingCarrierAggregation = false),
            screenState = ScreenState(screenOn = true))

        val report = SnapshotMapper(0).map(snapshot) as Map<*, *>

        assertFalse(report.containsKey("LATITUDE"))
        assertFalse(report.containsKey("ALTITUDE"))
        assertEquals(1, report["SS_ROAMING"])
        assertEquals(0, report["SS_IS_MANUAL"])
        assertEquals(0, report["SS_IS_USING_CARRIER_AGGREGATION"])
        assertEquals(1, report["SCREEN_ON"])
        assertFalse(report.containsKey("SCREEN_LOCKED"))
    }

    @Test
    fun aTracerouteListsItsEventsAsText() {
        val report = SnapshotMapper(1).map(TracerouteResult(2000, events = listOf("hop 1", "hop 2"),
            endpoint = "example.test")) as Map<*, *>

        assertEquals(mapOf("TIME" to 2000L, "TR_EVENTS" to "[hop 1, hop 2]", "TR_ENDPOINT" to "example.test"), report)
    }
}
