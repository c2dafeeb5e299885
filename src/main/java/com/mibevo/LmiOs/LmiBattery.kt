package com.mibevo.LmiOs

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import android.util.Log

/* Reports battery state and level from the sticky ACTION_BATTERY_CHANGED broadcast. */
class LmiBattery(private val context: Context, private val nativePtr: Long) {
    // Registering with a null receiver only returns the current sticky broadcast, so it is read
    // again on each use: state and level follow the battery.
    private val batteryStatus: Intent?
        get() = context.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))

    val isMonitoringEnabled: Boolean
        get() {
            Log.d(TAG, "isMonitoringEnabled")

            return batteryStatus != null
        }

    val state: Int
        get() {
            Log.d(TAG, "getState")

            val batteryStatus = batteryStatus ?: return LMI_BATTERYSTATE_Unknown

            // EXTRA_PLUGGED is 0 when running on battery. A missing extra yields -1, which counts
            // as Inactive.
            val plugged = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1)

            // Running on battery when not plugged into any power source
            val isUnplugged = plugged == 0

            return if (isUnplugged) LMI_BATTERYSTATE_Active else LMI_BATTERYSTATE_Inactive
        }

    val level: Double
        get() {
            Log.d(TAG, "getLevel")

            val batteryStatus = batteryStatus ?: return -1.0

            val level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
            val scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1)

            // For example, level 45 with scale 100 gives 0.45.
            return level.toDouble() / scale
        }

    companion object {
        private const val TAG = "LmiBattery"
        private const val LMI_BATTERYSTATE_Inactive = 0
        private const val LMI_BATTERYSTATE_Active = 1
        private const val LMI_BATTERYSTATE_Unknown = 2
    }
}
