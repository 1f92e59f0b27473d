/*
 * Background work that asks the REST client whether the input "PASSWORD" is valid and returns the
 * answer as a JSON string under "PASSWORD_VALID". Any throwable is logged and reported as failure
 * with no output.
 */
package com.belvofen.fulcrum.workers

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import com.belvofen.fulcrum.api.RestClient
import com.belvofen.fulcrum.util.FulcrumLogger
import com.belvofen.fulcrum.util.JSONUtils

class PasswordValidWorker(appContext: Context, workerParams: WorkerParameters)
    : Worker(appContext, workerParams) {

    override fun doWork(): Result {
        val client = RestClient(applicationContext)
        // Null when the key is absent, and passed to the client unchanged.
        val password = inputData.getString("PASSWORD")

        try {
            val isValid = client.checkPasswordValid(password)

            val data = workDataOf(
                "PASSWORD_VALID" to JSONUtils.toJSONString(isValid))

            return Result.success(data)
        } catch (ex: Throwable) {
            FulcrumLogger.log(ex)
            return Result.failure()
        }
    }
}
