/*
 * Assembles a ClientInfo snapshot from user settings, device details and application metadata in
 * one call. Protocol and port are both derived from the HTTPS setting, and the port also from the
 * stored hostname, which itself is passed through unchanged, port suffix included.
 */
package com.belvofen.fulcrum.app.util

import android.content.Context
import com.belvofen.fulcrum.app.settings.UserSettings
import com.belvofen.fulcrum.util.ApplicationUtils
import com.belvofen.fulcrum.util.DeviceInfo
import kotlin.jvm.JvmStatic

object ClientInfoUtils {

    @JvmStatic
    fun getClientInfo(context: Context): ClientInfo {
        val protocol = getProtocol(context)
        val hostname = UserSettings.getHostname(context)
        val port = getPort(context)
        val deviceIdentifier = DeviceInfo.getDeviceIdentifier(context)
        val deviceModel = DeviceInfo.getDeviceModel()
        val deviceManufacturer = DeviceInfo.getDeviceManufacturer()
        val systemVersion = DeviceInfo.getSystemVersion()
        val applicationVersion = ApplicationUtils.getVersion(context)
        val applicationBuildNumber = ApplicationUtils.getBuildNumber(context).toString()
        val userAgentString = ApplicationUtils.getUserAgentString(context)

        return ClientInfo(protocol,
            hostname,
            port,
            deviceIdentifier,
            deviceModel,
            deviceManufacturer,
            systemVersion,
            applicationVersion,
            applicationBuildNumber,
            userAgentString)
    }

    /**
     * The prefix carries "://" so it can sit directly before the hostname.
     */
    private fun getProtocol(context: Context) = if (UserSettings.isHttpsEnabled(context)) {
        "https://"
    } else {
        "http://"
    }

    private fun getPort(context: Context): Int {
        val hostname = UserSettings.getHostname(context)
        val idx = hostname.lastIndexOf(':')

        // HTTPS always gives 443, even if the hostname carries a port; otherwise the text after
        // the last colon is parsed, so "host:8080" gives 8080, while "host:abc" or a hostname
        // without a colon gives 80.
        return if (UserSettings.isHttpsEnabled(context)) {
            443
        } else if (idx > -1) {
            val port = hostname.substring(idx + 1)
            port.toIntOrNull() ?: 80
        } else {
            80
        }
    }
}
