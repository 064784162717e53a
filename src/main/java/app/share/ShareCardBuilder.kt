/*
 * Builds the shareable result card for one speed test. It inflates the share layout into the given
 * parent and copies the test's speeds, colours, ratings and time into fields. It then fills the
 * download, upload and ping circles and the header texts. Tested apps are parsed from the result's
 * JSON and, when there are at least three, placed in fixed slots, each with an icon and a rating
 * dot. All the work happens in the constructor, and a global layout listener is registered on the
 * inflated view before the views are filled.
 */
package app.share

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import app.performance.PerformanceRating
import meteor.test.and.grade.internet.connection.speed.R
import meteor.test.and.grade.internet.connection.speed.customviews.Circle
import meteor.test.and.grade.internet.connection.speed.customviews.CircularTextView
import org.json.JSONArray
import org.json.JSONObject
import model.SpeedTestResultItem
import apps.TestedApp
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class ShareCardBuilder(context: Context, parentView: ViewGroup, speedTestResultRow: SpeedTestResultItem) {

    val context: Context
    val shareLayout: View
    @JvmField val cardView: ConstraintLayout
    lateinit var circleDownload: Circle
    lateinit var circleUpload: Circle
    lateinit var circlePing: Circle
    val networkName : String
    val downloadValue : Long
    val uploadValue : Long
    val pingValue : Long
    val downloadColor : Int
    val uploadColor : Int
    val pingColor : Int
    val downloadMbps : Float
    val uploadMbps : Float
    val testTimestamp : Long
    val downloadPerformance : PerformanceRating
    val uploadPerformance : PerformanceRating
    val pingPerformance : PerformanceRating
    val dateFormat = SimpleDateFormat("dd MMM yyyy h:mm a", Locale.US)
    var layoutWidth = 0
    var layoutHeight = 0
    val apps : MutableList<TestedApp> = ArrayList()

    init {
        this.context = context

        networkName = speedTestResultRow.result.networkName
        downloadValue = speedTestResultRow.result.downloadSpeed
        uploadValue = speedTestResultRow.result.uploadSpeed
        pingValue = speedTestResultRow.result.latency
        downloadColor = speedTestResultRow.downloadColor
        uploadColor = speedTestResultRow.uploadColor
        pingColor = speedTestResultRow.pingColor
        // The scale maximum is the AWESOME rating's minimum divided by 1000: a minDownload of
        // 50000 gives 50f, which showSpeed treats as a Mbps maximum.
        downloadMbps = speedTestResultRow.performanceRequirements.getRequirement(PerformanceRating.AWESOME).minDownload / 1000f
        uploadMbps = speedTestResultRow.performanceRequirements.getRequirement(PerformanceRating.AWESOME).minUpload / 1000f
        testTimestamp = speedTestResultRow.result.time
        downloadPerformance = speedTestResultRow.downloadPerformance
        uploadPerformance = speedTestResultRow.uploadPerformance
        pingPerformance = speedTestResultRow.pingPerformance

        // With attachToRoot true the inflater returns parentView itself, so shareLayout is the
        // parent and every later findViewById searches the whole parent.
        shareLayout = LayoutInflater.from(context).inflate(R.layout.layout_share, parentView, true)
        cardView = shareLayout.findViewById(R.id.layout_share_content)

        val appsJSON = speedTestResultRow.result.appPerformance

        if(appsJSON != null) {
            // The JSON must be an object with an "apps" array whose items hold string name,
            // icon_path and performance values. A wrong type throws ClassCastException, and a
            // performance text that is not a PerformanceRating constant name throws
            // IllegalArgumentException; either one aborts construction. An empty array adds no
            // apps.
            val jsonObject = JSONObject(appsJSON)
            val appNames : JSONArray = jsonObject.get("apps") as JSONArray

            for(i in 0..appNames.length() - 1) {
                val item = appNames.getJSONObject(i)

                val name = item.get("name") as String
                val iconPath = item.get("icon_path") as String
                val appPerformance = PerformanceRating.valueOf(item.get("performance") as String)

                apps.add(TestedApp(name, iconPath, appPerformance))
            }

        }

        shareLayout.getViewTreeObserver().addOnGlobalLayoutListener(ShareCardLayoutListener(this))

        circleDownload = shareLayout.findViewById(R.id.cDownload)
        circleDownload.setColor(downloadColor)
        val ctvDownload : CircularTextView = shareLayout.findViewById(R.id.ctvDownload)
        ctvDownload.setPerformance(downloadPerformance)

        circleUpload = shareLayout.findViewById(R.id.cUpload)
        circleUpload.setColor(uploadColor)
        val ctvUpload : CircularTextView = shareLayout.findViewById(R.id.ctvUpload)
        ctvUpload.setPerformance(uploadPerformance)

        circlePing = shareLayout.findViewById(R.id.cPing)
        circlePing.setColor(pingColor)
        val ctvPing : CircularTextView = shareLayout.findViewById(R.id.ctvPing)
        ctvPing.setPerformance(pingPerformance)

        showSpeed(circleDownload, downloadMbps, downloadValue)
        showSpeed(circleUpload, uploadMbps, uploadValue)
        // Ping is shown as its raw value, without the unit scaling or maximum that showSpeed
        // applies.
        circlePing.setValue(pingValue.toFloat())

        shareLayout.findViewById<TextView>(R.id.share_header_text).setText(String.format(context.getText(R.string.share_network_name).toString(), networkName))
        val appCount = apps.size
        // Date expects epoch milliseconds, and the US locale keeps the month abbreviation in
        // English whatever the device language.
        val dateFormatted = dateFormat.format(Date(testTimestamp))
        val testedWithXAppsTextView = shareLayout.findViewById<TextView>(R.id.tested_with_x_apps_header)
        testedWithXAppsTextView.setText(String.format(context.getText(R.string.share_date_apps).toString(), appCount, dateFormatted))

        if(apps.size > 2) { // Tested apps are only shown when there are at least three
            // Picks layout slots by count: 3 apps use app2, app3 and app5; 4 use app2 to app5; 5
            // use app1 to app5; 6 or more use all six.
            val appContainerList = when(apps.size) {
                3 -> listOf(R.id.app2, R.id.app3, R.id.app5)
                4 -> listOf(R.id.app2, R.id.app3, R.id.app4, R.id.app5)
                5 -> listOf(R.id.app1, R.id.app2, R.id.app3, R.id.app4, R.id.app5)
                else -> listOf(R.id.app1, R.id.app2, R.id.app3, R.id.app4, R.id.app5, R.id.app6)
            }

            // With exactly six apps, all six are shown. With seven or more, only the first five
            // are, filling app1 to app5, so appsToShow never has more items than appContainerList.
            val appsToShow = if(apps.size > 6) {
                apps.subList(0, 5) // Show only first 5 apps if there are more than 6
            } else {
                apps
            }

            shareLayout.findViewById<Group>(R.id.testedAppsGroup).setVisibility(View.VISIBLE)
            appsToShow.forEachIndexed { index, app ->
                val appContainer = shareLayout.findViewById<ConstraintLayout>(appContainerList[index])
                // getIdentifier looks the drawable up by the name stored in icon_path and returns
                // 0 when no such drawable exists.
                val iconId = context.getResources()?.getIdentifier(app.iconPath, "drawable", context.getPackageName()) ?: 0
                appContainer.setVisibility(View.VISIBLE)

                appContainer.findViewById<ImageView>(R.id.ivAppLogo)?.apply {
                    this.setImageResource(iconId)
                }

                appContainer.findViewById<ImageView>(R.id.ivAppPerformance)?.apply {
                    // The when has no else branch, so a new PerformanceRating constant needs a
                    // drawable case here for this to compile.
                    val resourceId = when(app.performance) {
                        PerformanceRating.AWESOME -> R.drawable.shape_circle_awesome
                        PerformanceRating.VERY_GOOD -> R.drawable.shape_circle_very_good
                        PerformanceRating.OK -> R.drawable.shape_circle_ok
                        PerformanceRating.POOR -> R.drawable.shape_circle_poor
                        PerformanceRating.ROCKET -> R.drawable.shape_circle_rocket
                    }

                    this.setImageResource(resourceId)
                }
            }
        }
    }

    /**
     * Picks the unit from speed, with maxSpeed in Mbps. Under 1000 the raw value is shown as kbps
     * with an integer format and a maximum of maxSpeed times 1000. Under 1000000 it is divided by
     * 1000 (25000 gives 25.0 Mbps against maxSpeed). Above that it is divided by 1000000 (2500000
     * gives 2.5 Gbps against maxSpeed/1000).
     */
    fun showSpeed(circle: Circle, maxSpeed: Float, speed: Long) {
        if (speed < 1000) {
            circle.setNumberFormat(DecimalFormat.getIntegerInstance(Locale.US))
            circle.setMaxValue(maxSpeed * 1000)
            circle.setUnit(circle.context.getString(R.string.kbps))
            circle.setValue(speed.toFloat())
        } else if (speed < 1000000) {
            val mbps = speed / 1000f
            // Values of 100 or more get resetNumberFormat and smaller ones get updateNumberFormat,
            // so 150000 takes the first path and 25000 the second.
            if (mbps >= 100) {
                circle.resetNumberFormat()
            } else {
                circle.updateNumberFormat()
            }
            circle.setMaxValue(maxSpeed)
            circle.setUnit(circle.context.getString(R.string.mbps))
            circle.setValue(mbps)
        } else {
            val gbps = speed / 1000000f
            if (gbps >= 100) {
                circle.resetNumberFormat()
            } else {
                circle.updateNumberFormat()
            }
            circle.setMaxValue(maxSpeed / 1000)
            circle.setUnit(circle.context.getString(R.string.gbps))
            circle.setValue(gbps)
        }
    }

}
