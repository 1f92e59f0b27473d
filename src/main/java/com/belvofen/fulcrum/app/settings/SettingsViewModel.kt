/*
 * Holds the settings screen's state: the current account, the re-authentication result, and
 * lookups from stored setting indexes to string resources. The account lives in a
 * SavedStateHandle-backed LiveData, and both account setters post to it. Password checks run in
 * viewModelScope on a background dispatcher and report their result through
 * `authenticationResult`. Account and organization images are loaded through Picasso with rounded
 * corners.
 */
package com.belvofen.fulcrum.app.settings

import android.content.res.Resources
import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.StringRes
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.belvofen.fulcrum.R
import com.belvofen.fulcrum.api.ApiServiceFactory
import com.belvofen.fulcrum.api.RestClient
import com.belvofen.fulcrum.app.util.ClientInfo
import com.belvofen.fulcrum.model.Account
import com.belvofen.fulcrum.util.FulcrumCamcorderProfile
import com.belvofen.fulcrum.util.RoundedTransformation
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SettingsViewModel(
        private val settingsViewModelListener: SettingsViewModelListener?,
        state: SavedStateHandle,
        private val defaultDispatcher: CoroutineDispatcher = Dispatchers.Default
) : ViewModel(), Parcelable {
    private val ARG_ACCOUNT = "fulcrum:arg:account"

    /**
     * Backed by SavedStateHandle under ARG_ACCOUNT, so the selected account is restored after the
     * process is recreated.
     */
    private val _currentAccount: MutableLiveData<Account> =
            state.getLiveData(ARG_ACCOUNT)

    private val _authenticationResult = MutableLiveData<Boolean>()
    val authenticationResult: LiveData<Boolean> = _authenticationResult

    val currentAccount: LiveData<Account> = _currentAccount

    /**
     * Unlike updateAccount, this also notifies the listener, so use it for user-driven switches.
     */
    fun changeAccount(account: Account) {
        updateAccount(account)
        settingsViewModelListener?.onAccountChanged(account)
    }

    fun updateAccount(account: Account){
        // postValue is asynchronous; observers see the new account on a later main-thread pass,
        // not right after this returns.
        _currentAccount.postValue(account)
    }

    /**
     * For "map:layers", id is both the plural quantity and the format argument, so 3 gives the "3
     * layers" style form. For "videos:quality", id selects a camcorder profile. Other types give
     * an empty summary.
     */
    fun getSummary(res: Resources, type: String, id: Int): String {
        return when (type) {
            "map:layers" -> res.getQuantityString(R.plurals.layers_enabled, id, id)
            "videos:quality" -> FulcrumCamcorderProfile(id).userFriendlyString
            else -> ""
        }
    }

    /**
     * Loads asynchronously; Picasso delivers the rounded bitmap to the target later.
     */
    fun doTransformationImage(account: Account, target: Target){
        Picasso.get()
                .load(account.imageSmallPath)
                .transform(RoundedTransformation())
                .into(target)
    }

    fun setOrganizationImage(account: Account, target: Target) {
        Picasso.get()
                .load(account.contextImageLarge)
                .transform(RoundedTransformation())
                .into(target)
    }

    /**
     * The returned Job is cancelled with the ViewModel's scope when the ViewModel is cleared.
     */
    fun doAuthenticationUser(password: String, clientInfo: ClientInfo): Job {
        return viewModelScope.launch {
            authenticationUser(password, clientInfo)
        }
    }

    /**
     * A call that returns without throwing counts as success. Any exception, network failure
     * included, posts false. If no account is loaded, the email passed is null.
     */
    private suspend fun authenticationUser(password: String, clientInfo: ClientInfo) {
        withContext(defaultDispatcher) {
            val restClient = RestClient(ApiServiceFactory(), clientInfo, "")
            try {
                restClient.getAccount(currentAccount.value?.userEmailAddress, password)
                _authenticationResult.postValue(true)
            } catch (e: Exception) {
                _authenticationResult.postValue(false)
            }
        }
    }

    /**
     * Returns 0 (no resource) for any index outside 0..2.
     */
    @StringRes
    fun getStringSync(syncMode:Int):Int {
        return when (syncMode) {
            0 -> R.string.sync_mode_always
            1 -> R.string.sync_mode_wifi_only
            2 -> R.string.sync_mode_never
            else -> 0
        }
    }

    /**
     * Maps the sort index 0..3 to its label; anything else gives 0.
     */
    @StringRes
    fun getStringSort(syncMode: Int): Int {
        return when (syncMode) {
            0 -> R.string.sort_mode_title
            1 -> R.string.record_status
            2 -> R.string.sort_mode_created_at
            3 -> R.string.sort_mode_updated_at
            else -> 0
        }
    }

    /**
     * Index 0 is native quality, and 1..3 step down from high to low; out-of-range input gives 0.
     */
    @StringRes
    fun getStringPhotoQuality(syncMode: Int): Int {
        return when (syncMode) {
            0 -> R.string.photo_quality_native
            1 -> R.string.photo_quality_high
            2 -> R.string.photo_quality_medium
            3 -> R.string.photo_quality_low
            else -> 0
        }
    }

    //PARCELABLE
    constructor(parcel: Parcel) : this(settingsViewModelListener = TODO("settingsViewModelListener"), state = SavedStateHandle())

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
    }

    companion object CREATOR : Parcelable.Creator<SettingsViewModel> {
        override fun createFromParcel(parcel: Parcel): SettingsViewModel {
            return SettingsViewModel(parcel)
        }

        override fun newArray(size: Int): Array<SettingsViewModel?> {
            return arrayOfNulls(size)
        }
    }
}
