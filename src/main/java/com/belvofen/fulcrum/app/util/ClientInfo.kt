/*
 * Holds, as one immutable value, the connection details and the device and application identity
 * that ClientInfoUtils.getClientInfo gathers; protocol arrives with its "://" suffix.
 */
package com.belvofen.fulcrum.app.util

data class ClientInfo(val protocol: String,
                      val hostname: String,
                      val port: Int,
                      val deviceId: String,
                      val deviceModel: String,
                      val manufacturer: String,
                      val platformVersion: String,
                      val applicationVersion: String,
                      val applicationBuildNumber: String,
                      val userAgent: String)
