/*
 * Sends each log line to the Android console and, once enabled, to a text file per calendar month,
 * kept in external app storage or internal storage. For file output, log formats the message and
 * launches a coroutine that sends it over a channel to a single consumer coroutine, which appends
 * it to the file; the diagnosis snapshot bypasses the channel and is written directly.
 * enableLogging must run before any file output: it sets logDirectory, chooses the current month's
 * file and starts the consumer, while disableLogging closes the channel. getLogUriFile first
 * appends a diagnosis snapshot, then zips the previous and current month files and exposes the zip
 * through a FileProvider. Both enableLogging and disableLogging delete, in the background, files
 * last modified more than two months ago.
 */
package com.melnebex.drivekit.core

import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.util.Log
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import com.melnebex.drivekit.core.diagnosis.DiagnosisEventGroup
import com.melnebex.drivekit.core.diagnosis.DiagnosisEventRegistry
import com.melnebex.drivekit.core.diagnosis.Event
import com.melnebex.drivekit.core.diagnosis.EventType
import com.melnebex.drivekit.core.utils.DiagnosisHelper
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.BufferedWriter
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.OutputStreamWriter
import java.util.Calendar
import java.util.Date
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

object DriveKitLog {

    // region logs
    private const val LOG_MONTHS_FILE_EXPIRATION = 2

    /**
     * True only after an enableLogging call that passed the storage check, until the next
     * disableLogging; getLogUriFile returns null while it is false.
     */
    @JvmStatic
    var isLoggingEnabled = false
        private set
    /**
     * Controls only the Log.i and Log.e output; writing to the file is gated separately by
     * writeLog.
     */
    @JvmStatic
    var showInConsole = true
        private set

    /**
     * Gate for file output; log also requires currentLogFile to be non-null before it writes.
     */
    private var writeLog = false

    // endregion

    // region health

    internal var logDirectory: File? = null

    /**
     * Calendar.MONTH (0 to 11) of currentLogFile; -1 means no file has been chosen, which forces
     * updateCurrentLogFile to build one.
     */
    private var currentMonth = -1

    /**
     * File that new lines are appended to; it is replaced by updateCurrentLogFile when the month
     * changes.
     */
    private var currentLogFile: File? = null
    /**
     * Null while logging is off, so writeLog's channel?.send does nothing and the message is
     * dropped.
     */
    internal var channel: Channel<String>? = null

    /**
     * Lock that keeps the creation of the channel in createChannel and its closing in
     * disableLogging from interleaving.
     */
    private val mutex = Object()

    // endregion

    // region public

    internal fun getZippedLogFile(context: Context): File {
        // Runs first so that the snapshot is already in the current month's file when that file is
        // copied into the zip.
        writeDiagnosisState(context)

        onLogFileRequested?.invoke()

        // Previous-month file first, then current; a set, so the same file is never zipped twice.
        val files: MutableSet<File> = mutableSetOf()
        // In January, the calendar rolls back to December of the previous year, so the name
        // carries the earlier year.
        val previousMonthLogFile = File(logDirectory, buildPreviousMonthFileName())
        if (previousMonthLogFile.exists()) {
            files.add(previousMonthLogFile)
        }
        val logFile = currentLogFile
        if (logFile != null) {
            files.add(logFile)
        }
        // Fixed name inside the log directory; each call overwrites the previous zip.
        val zipFile = File(logDirectory, ZIP_FILENAME)
        ZipOutputStream(BufferedOutputStream(FileOutputStream(zipFile))).use { output ->
            files.forEach { file ->

                val entry = ZipEntry(file.name)
                // Entries are flat, named by file name only; putNextEntry also closes the previous
                // entry.
                output.putNextEntry(entry)

                // Copies into the zip stream without closing it; only the input stream is closed
                // here.
                BufferedInputStream(FileInputStream(file)).use { input -> input.copyTo(output) }
            }
        }

        return zipFile
    }

    /**
     * Disable logging
     *
     * @param showInConsole if true show logs in console
     */
    internal fun disableLogging(showInConsole: Boolean = true) {
        synchronized(mutex) {
            // Closing ends the consumer's for loop; setting the channel to null makes later
            // writeLog calls no-ops.
            channel?.close()
            channel = null
        }
        writeLog = false
        isLoggingEnabled = false
        this.showInConsole = showInConsole

        // logDirectory is not cleared, so expired files in the last directory are still removed.
        cleanFiles()
    }

    fun e(tag: String, message: String) {
        log(LogLevel.ERROR, tag, message)
    }

    /**
     * Enable logging
     *
     * @param logPath path to write logs
     * @param showInConsole if true show logs in console
     */
    internal fun enableLogging(logPath: String, showInConsole: Boolean = true) {
        // Requires the MEDIA_MOUNTED state; when it is not met, the call does nothing and logging
        // keeps its previous state.
        if (this.isExternalStorageWritable() && this.isExternalStorageReadable()) {
            val directory = buildDirectory(logPath)
            if (!directory.exists()) {
                // mkdir creates only the last path segment; on failure, the error is logged and
                // setup still continues.
                val created = directory.mkdir()
                if (!created) e("DriveKit Core", "Cannot create directory : $directory")
            }
            logDirectory = directory

            // Must follow the logDirectory assignment, because the file is built relative to it.
            // The month is reset so the file is built anew in this directory.
            currentMonth = -1
            updateCurrentLogFile()
            writeLog = true

            this.showInConsole = showInConsole
            isLoggingEnabled = true
            cleanFiles()
            // Does nothing if a channel already exists from an earlier enableLogging.
            createChannel()
        }
    }

    fun getLogUriFile(context: Context): Uri? {
        // When logging is off, the request callback still fires, but no file is produced.
        return if (isLoggingEnabled) {
            getZippedLogUriFile(context)
        } else {
            onLogFileRequested?.invoke()
            null
        }
    }

    fun i(tag: String, message: String) {
        log(LogLevel.INFO, tag, message)
    }

    // endregion

    // region internal

    internal fun getCalendar(): Calendar {
        // Returns a new instance set to now, so callers may mutate it, as
        // buildPreviousMonthFileName() does, while other threads log.
        return Calendar.getInstance()
    }

    /**
     * Called by the channel consumer and, for immediate messages, directly; a null currentLogFile
     * makes FileOutputStream throw, and the catch reports it to the console.
     */
    internal fun writeLogInFile(log: String) {
        try {
            // Opens in append mode and closes after each line, so every message is flushed at
            // once. The stream is closed even when writing fails.
            FileOutputStream(currentLogFile, true).use { stream ->
                val writer = BufferedWriter(OutputStreamWriter(stream))
                writer.append(log)
                writer.newLine()
                // Closing the writer flushes its buffer into the stream; use alone would close
                // only the raw stream and lose the buffered line.
                writer.close()
            }
        } catch (e: Exception) {
            Log.e("DriveKit Core", "An error occurred while trying to write log into file", e)
        }
    }

    // SDK LOGS REPORTER REQUEST
    internal var onLogFileRequested: (() -> Unit)? = null

    // endregion

    // region private

    /**
     * Builds the directory where the logs will be stored
     *
     * @param logPath the path to the directory in which the logs should be stored
     * @return the log directory
     */
    private fun buildDirectory(logPath: String): File {
        // Uses the first external files directory when it exists and is mounted; otherwise it uses
        // the app's internal filesDir.
        val externalFilesDir = ContextCompat.getExternalFilesDirs(DriveKit.applicationContext, null).firstOrNull()
        val baseDirectory = if (externalFilesDir != null && Environment.getExternalStorageState(externalFilesDir) == Environment.MEDIA_MOUNTED) {
            externalFilesDir
        } else {
            DriveKit.applicationContext.filesDir
        }
        return File(baseDirectory, logPath)
    }

    private fun buildPreviousMonthFileName(): String {
        val calendar = getCalendar()

        // Calendar.add carries the change across the year boundary.
        calendar.add(Calendar.MONTH, -1)

        return computeFileName(calendar)
    }

    private fun cleanFiles() {
        // Runs on the IO dispatcher after the caller returns; in enableLogging, logDirectory is
        // already set by then.
        DriveKit.coroutineScope.launch(Dispatchers.IO) {
            // Removes the log files older than the expiration delay
            val expirationCalendar = Calendar.getInstance()
            expirationCalendar.add(Calendar.MONTH, -LOG_MONTHS_FILE_EXPIRATION)
            // listFiles returns null for a missing directory, in which case nothing is deleted;
            // the zip file is subject to the same age rule.
            logDirectory?.listFiles()?.forEach { file ->
                if (file.lastModified() < expirationCalendar.timeInMillis) {
                    file.delete()
                }
            }
        }
    }

    private fun computeFileName(calendar: Calendar): String {
        val year = calendar.get(Calendar.YEAR)
        // MONTH is zero-based, hence the +1 below: March gives 2, so the name ends "-3.txt",
        // without zero padding.
        val monthOfYear = calendar.get(Calendar.MONTH)

        return "log-$year-${monthOfYear + 1}.txt"
    }

    private fun createChannel() {
        synchronized(mutex) {
            if (channel == null) {
                // A rendezvous channel: each send suspends until the consumer receives the
                // message.
                val newChannel = Channel<String>()
                channel = newChannel

                // Writes the received logs in the current log file
                DriveKit.coroutineScope.launch(Dispatchers.IO) {
                    // Iterates until the channel is closed by disableLogging.
                    for (message in newChannel) {
                        writeLogInFile(message)
                    }
                }
            }
        }
    }

    /**
     * Provides the zipped logs file Uri
     *
     * @param context the context in which the user is working
     * @return the zipped log file Uri when it exists, null otherwise
     */
    private fun getZippedLogUriFile(context: Context): Uri? {
        val zippedFile = getZippedLogFile(context)
        return if (zippedFile.exists() && zippedFile.canRead())
            // The authority must match a FileProvider declared by the host app with packageName
            // plus ".provider".
            FileProvider.getUriForFile(
                context,
                context.packageName + ".provider",
                zippedFile
            )
        else
            null
    }

    /* Checks if external storage is available for read and write */
    private fun isExternalStorageWritable(): Boolean {
        return Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()
    }

    /* Checks if external storage is available to at least read */
    private fun isExternalStorageReadable(): Boolean {
        val state = Environment.getExternalStorageState()

        return setOf(Environment.MEDIA_MOUNTED, Environment.MEDIA_MOUNTED_READ_ONLY).contains(state)
    }

    /**
     * With immediate set, the line is written synchronously on the caller's thread instead of
     * going through the channel.
     */
    private fun log(type: LogLevel, tag: String, message: String, immediate: Boolean = false) {
        if (showInConsole) {
            when (type) {
                LogLevel.INFO -> {
                    Log.i(tag, message)
                }
                LogLevel.ERROR -> {
                    Log.e(tag, message)
                }
            }
        }
        if (writeLog && currentLogFile != null) {
            // Checked on every message, so the first message of a new month switches to a new
            // file.
            updateCurrentLogFile()
            // Produces, for example, "INFO : <Date.toString()> : tag : message".
            val log = String.format("%s : %s : %s : %s", type.name, Date(), tag, message)
            if (immediate) writeLogInFile(log) else writeLog(log)
        }
    }

    private fun updateCurrentLogFile() {
        val calendar = getCalendar()
        val newMonth = calendar.get(Calendar.MONTH)

        // Compares only the month number against the stored one; the year is read only when the
        // file name is built.
        if (currentMonth != newMonth) {
            currentMonth = newMonth
            currentLogFile = File(logDirectory, computeFileName(calendar))
        }
    }

    private fun writeDiagnosisState(context: Context) {
        // Later events in the registry list overwrite earlier ones of the same group, so the map
        // keeps the last event per group.
        val diagnosisEvents = DiagnosisEventRegistry.getEvents()
        val events: MutableMap<DiagnosisEventGroup, Event> = mutableMapOf()
        diagnosisEvents.forEach {
            events[it.getEventType().eventGroup] = it
        }
        val message = StringBuilder()

        message.appendLine("Installation id: ${DriveKit.installationId}")

        message.appendLine(
            eventGroupMessage(
                " state",
                events,
                DiagnosisEventGroup.SENSOR_GPS
            )
        )
        message.appendLine(
            eventGroupMessage(
                " state",
                events,
                DiagnosisEventGroup.SENSOR_BLUETOOTH
            )
        )
        message.appendLine(
            eventGroupMessage(
                " state",
                events,
                DiagnosisEventGroup.PERMISSION_LOCATION
            )
        )
        val locationAccuracy = if (DiagnosisHelper.hasFineLocationPermission(context)) {
            "ACCURATE"
        } else {
            "APPROXIMATIVE"
        }
        message.appendLine("LOCATION_ACCURACY state: $locationAccuracy")

        // The background-location line is written only on API 29 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val backgroundLocation =
                if (DiagnosisHelper.hasBackgroundLocationApproved(context)) "GRANTED" else "DENIED"
            message.appendLine("BACKGROUND_LOCATION state: $backgroundLocation")
        }

        message.appendLine(
            eventGroupMessage(
                " state",
                events,
                DiagnosisEventGroup.PERMISSION_NEARBY
            )
        )
        message.appendLine(
            eventGroupMessage(
                " state",
                events,
                DiagnosisEventGroup.PERMISSION_ACTIVITY
            )
        )
        message.appendLine(
            eventGroupMessage(
                " state",
                events,
                DiagnosisEventGroup.PERMISSION_AUTO_RESET
            )
        )
        message.appendLine(
            eventGroupMessage(
                " state",
                events,
                DiagnosisEventGroup.PERMISSION_NOTIFICATION
            )
        )
        message.appendLine(
            eventGroupMessage(
                " state",
                events,
                DiagnosisEventGroup.APP_BATTERY_OPTIMIZATIONS
            )
        )
        // Takes whichever event was stored for the group that PHONE_STATE_TURNED_ON belongs to.
        val lastRebootDate = events[EventType.PHONE_STATE_TURNED_ON.eventGroup]?.getDate()
        // append rather than appendLine, because this is the final line of the message.
        message.append(if (lastRebootDate != null) "LAST_REBOOT_DATE: $lastRebootDate" else "LAST_REBOOT_DATE: -")

        // Immediate, so the snapshot is in the file before getZippedLogFile reads it.
        log(
            LogLevel.INFO,
            "DriveKit Core",
            message.toString(),
            true
        )
    }

    private fun eventGroupMessage(state: String, events: Map<DiagnosisEventGroup, Event>,
                          event: DiagnosisEventGroup
    ): String {
        // Gives "<label> state: <state>"; a group with no event prints "null" as its state.
        return event.getLabel() + state + ": ${events[event]?.getState()}"
    }

    private fun writeLog(log: String) {
        // Each message gets its own coroutine; the channel is read when that coroutine runs, not
        // when writeLog is called.
        DriveKit.coroutineScope.launch(Dispatchers.IO) {
            channel?.send(log)
        }
    }

    // endregion

    // region constants

    const val ZIP_FILENAME = "dk-logs.zip"

    // endregion

}
