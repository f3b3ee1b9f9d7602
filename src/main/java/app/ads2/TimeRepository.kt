/*
 * Fetches the current UTC time from four remote sources at once and returns the first usable
 * answer, falling back to the device clock. Each source runs in its own async task inside one
 * coroutineScope. Every task turns a thrown exception into null. The results are then checked in
 * list order, so a slow early source holds up a faster later one.
 */
package app.ads2

import android.support.di.Inject
import android.util.Log

import app.compat.formatIsoUtc

import dev.qt.hdl.calltimer.datasource.local.TimezoneNativeLocalSource

import api.TimezoneDbApi
import api.WorldClockApi
import api.WorldTimeApi

import app.text.TextFormatter

import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

import injection.Scope

@Inject(share = Scope.Singleton)
class TimeRepository(
    private val timezoneNativeLocalSource: TimezoneNativeLocalSource,
    private val worldTimeApi: WorldTimeApi,
    private val worldClockApi: WorldClockApi,
    private val timezoneDbApi: TimezoneDbApi,
    private val textFormatter: TextFormatter
) {

    /**
     * The request uses the key from the native local source, and a null response gives null
     * instead of throwing.
     */
    private suspend fun fetchTimeUtc() = timezoneDbApi.timeUtc(timezoneNativeLocalSource.key()).await()?.getTimeUTC()

    private suspend fun fetchCurrentDateTime(): String? {
        val response = worldClockApi.dateTimeUtc().await()
        // Only this source passes its value through the text formatter, and the value stays null
        // when the response or its field is null.
        return textFormatter.format(response?.currentDateTime)
    }

    private suspend fun fetchWorldTimeUtc() = worldTimeApi.fetchUtc().await()?.utcDatetime
    private suspend fun fetchTimezoneDbUtc() = worldTimeApi.fetchDateTime().await()?.utcDatetime

    suspend fun fetchFirstTimeUtc() = coroutineScope {
        val tasks = listOf(
            async {
                // If the exception were not caught here, it would fail the whole coroutineScope
                // and cancel the sibling requests, so each failure becomes null instead.
                try {
                    fetchTimeUtc()
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
            },
            async {
                try {
                    fetchWorldTimeUtc()
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
            },
            async {
                try {
                    fetchTimezoneDbUtc()
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
            },
            async {
                try {
                    fetchCurrentDateTime()
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
            }
        )

        // Take the first source in list order that returns a value and cancel the others;
        // fall back to the device clock when none does.
        val result = tasks.firstOrNull { task ->
            val value = task.await()
            // For example, if the first task yields null and the second yields a time, the third
            // and fourth are cancelled and the second's value is used.
            if (value != null) {
                tasks.forEach { if (it != task) it.cancel() }
                true
            } else false
        }?.await()

        // The device time is always computed and logged next to the remote result, but it is
        // returned only when every source gave null.
        val system = System.currentTimeMillis().formatIsoUtc()
        Log.e("TimeUTC: ", result.toString())
        Log.e("TimeUTC System: ", system)
        return@coroutineScope result ?: system
    }
}
