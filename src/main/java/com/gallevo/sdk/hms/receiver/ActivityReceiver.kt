/*
 * Receives HMS activity identification broadcasts and relays them to the SDK's
 * HmsActivityReceiver. It ignores intents without identification data and sends nothing for a null
 * response. Otherwise it serializes the detected activities into a JSON array string on a
 * RecognizedActivity. An explicit broadcast carries that object under "recognizedActivity" and the
 * response's time since reboot under "elapsedTimeMillis".
 */
package com.gallevo.sdk.hms.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.huawei.hms.location.ActivityIdentificationData
import com.huawei.hms.location.ActivityIdentificationResponse
import com.gallevo.sdk.data.RecognizedActivity
import com.gallevo.sdk.receiver.HmsActivityReceiver

class ActivityReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (!ActivityIdentificationResponse.containDataFromIntent(intent)) {
            // Not intended for us.
            return
        }
        val activityIdentificationResponse =
            ActivityIdentificationResponse.getDataFromIntent(intent)
        if (activityIdentificationResponse != null) {
            val recognizedActivity = RecognizedActivity()
            recognizedActivity.activity =
                activityIdentificationDataToJSON(
                    activityIdentificationResponse.activityIdentificationDatas
                )
            val broadcastIntent = Intent(context, HmsActivityReceiver::class.java)
            broadcastIntent.putExtra("recognizedActivity", recognizedActivity)
            broadcastIntent.putExtra("elapsedTimeMillis", activityIdentificationResponse.elapsedTimeFromReboot)
            context.sendBroadcast(broadcastIntent)
        }
    }

    /**
     * ActivityIdentificationData format supported by GallevoLib is like
     * [
     *     {"source" : "hms"},
     *     {"type":GallevoActivityType, "confidence":GallevoActivityConfidenceLevel},
     *     ...
     * ]
     *
     */
    private fun activityIdentificationDataToJSON(data: List<ActivityIdentificationData>): String {
        // An empty list yields a bare empty array with no source marker.
        if (data.isEmpty()) {
            return "[]"
        }
        val predictedSizeOfEachActivityIdentificationData = 30 // {"type":0,"confidence":0},
        // This is only a capacity hint: 19 is the length of the source entry text, 30 is allowed
        // per activity entry, and 2 more are added. For two activities that is 19 + 60 + 2 = 81,
        // and the builder still grows if entries run longer.
        val predictedSize = 19 +
                +data.size * predictedSizeOfEachActivityIdentificationData + 2
        val jsonFormattedData = StringBuilder(predictedSize)
        // Starting string of the json.
        jsonFormattedData.append('[')
        jsonFormattedData.append("""{"${"source"}" : "hms"},""")
        for (activityData in data) {
            jsonFormattedData.append("{\"type\":")
            jsonFormattedData.append(activityData.identificationActivity)
            jsonFormattedData.append(",\"confidence\":")
            jsonFormattedData.append(activityData.possibility)
            // Every entry ends with a comma so the last one can be overwritten by the closing
            // bracket. For example, one entry with type T and possibility P gives [{"source" :
            // "hms"},{"type":T,"confidence":P}].
            jsonFormattedData.append("},")
        }
        // Replace last character with ']'.
        jsonFormattedData[jsonFormattedData.length - 1] = ']'
        return jsonFormattedData.toString()
    }
}
