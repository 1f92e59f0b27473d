package com.belvofen.fulcrum.app.overview

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.belvofen.fulcrum.app.CardCarouselModel
import com.belvofen.fulcrum.app.settings.UserSettings.CardsCarouselKeys
import com.belvofen.fulcrum.app.settings.UserSettings.CardsCarouselKeys.FAVORITE_CARD
import com.belvofen.fulcrum.app.settings.UserSettings.CardsCarouselKeys.LAST_NAME_CARD
import com.belvofen.fulcrum.app.settings.UserSettings.CardsCarouselKeys.NAME_CARD
import com.belvofen.fulcrum.app.settings.UserSettings.CardsCarouselKeys.PHONE_CARD
import com.belvofen.fulcrum.model.Account
import com.belvofen.fulcrum.model.FormsRepository
import com.belvofen.fulcrum.model.RecordsRepository
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Counts and form lookups run on defaultDispatcher. Passing a different dispatcher changes where
 * that work runs.
 */
class OverviewViewModel(
    val listener: OverviewViewModelListener?,
    val account: Account,
    val resolveString: (Int) -> String,
    val resolveCardAvailability: (CardsCarouselKeys) -> Boolean,
    val recordsRepository: RecordsRepository,
    val formsRepository: FormsRepository,
    private val defaultDispatcher: CoroutineDispatcher = Dispatchers.Default
) :
    ViewModel() {

    private val _cardCarouselSection = MutableLiveData<List<CardCarouselModel>>()
    val cardCarouselSection: LiveData<List<CardCarouselModel>> =
        _cardCarouselSection

    private val _quickLinkSection = MutableLiveData<List<MyWorkSectionModel>>()
    val quickLinkSection: LiveData<List<MyWorkSectionModel>> =
        _quickLinkSection

    private val _myWorkSection = MutableLiveData<List<MyWorkSectionModel>>()
    val myWorkSection: LiveData<List<MyWorkSectionModel>> =
        _myWorkSection

    var issueFormId = MutableLiveData<Long>()

    companion object {
        const val ISSUE_SYSTEM_TYPE = "basic_issue"
        const val TASK_SYSTEM_TYPE = "basic_task"
    }

    /**
     * Returns the Job so callers can wait on or cancel the load. viewModelScope cancels it when
     * the ViewModel is cleared.
     */
    fun getCardsSubTitles(): Job = viewModelScope.launch {
        val mCardSections = mutableListOf<CardCarouselModel>()

        // A card is added only when the detail is missing and resolveCardAvailability allows that
        // card.
        if (!account.hasName() && resolveCardAvailability.invoke(NAME_CARD))
            mCardSections.add(
                getAddFirstNameCardCarousel(this@OverviewViewModel)
            )

        if (!account.hasLastName() && resolveCardAvailability.invoke(LAST_NAME_CARD))
            mCardSections.add(
                getAddLastNameCardCarousel(this@OverviewViewModel)
            )

        if (!account.hasPhone() && resolveCardAvailability.invoke(PHONE_CARD))
            mCardSections.add(
                getAddPhoneNumberCardCarousel(this@OverviewViewModel)
            )

        if (getFavoritesCount() == 0 && resolveCardAvailability.invoke(FAVORITE_CARD))
            mCardSections.add(
                getAddFavoritesCardCarousel(this@OverviewViewModel)
            )

        // Posts an empty list when no card applies. The cards keep the order name, last name,
        // phone, favorites.
        _cardCarouselSection.postValue(mCardSections)
    }

    fun getQuickLinkSection(): Job = viewModelScope.launch {
        val mQuickLinkSection = mutableListOf<MyWorkSectionModel>()

        mQuickLinkSection.add(
            getFavoriteAppsMyWorkItem(this@OverviewViewModel)
        )

        mQuickLinkSection.add(
            unsyncedRecordsMyWorkItem()
        )

        mQuickLinkSection.add(
            draftRecordsMyWorkItem()
        )
        // Show the items right away, then replace them with the counted totals
        _quickLinkSection.postValue(mQuickLinkSection)

        // Indices 1 and 2 rely on the add order above: favorites at 0, unsynced at 1, drafts at 2.
        // Reordering the adds means swapping these indices too.
        mQuickLinkSection[1] = getUnsyncedRecordsTotal()
        mQuickLinkSection[2] = getDraftRecordsTotal()
        // postValue keeps only the latest pending value, so if the counts finish before the first
        // post is delivered, observers see only the totals.
        _quickLinkSection.postValue(mQuickLinkSection)
    }

    fun getMyWorkSection(): Job = viewModelScope.launch {
        val mMWSections = mutableListOf<MyWorkSectionModel>()

        // -1 marks that no issues form exists. The issues entry and issueFormId are then skipped,
        // and issueFormId keeps whatever value it had before.
        if (issuesFormId() != -1L) {
            issueFormId.postValue(issuesFormId())
            mMWSections.add(
                getIssuesRecordsTotal()
            )
        }

        // Same -1 rule as issues: without a task form, no task entry is added.
        if (taskFormId() != -1L) {
            mMWSections.add(
                getTaskRecordsTotal()
            )
        }

        // Posted even when empty, so observers get an empty section rather than no update.
        _myWorkSection.postValue(mMWSections)
    }
    private suspend fun getFavoritesCount() =
        withContext(defaultDispatcher) {
            account.favoritesAppsCount
        }

    private suspend fun getIssuesRecordsTotal() =
        withContext(defaultDispatcher) {
            getIssuesRecordsMyWorkItem(this@OverviewViewModel)
        }

    private suspend fun getDraftRecordsTotal() =
        withContext(defaultDispatcher) {
            draftRecordsMyWorkItem(
                recordsRepository.getDraftRecordsCount(account).toString()
            )
        }

    private suspend fun getUnsyncedRecordsTotal() =
        withContext(defaultDispatcher) {
            unsyncedRecordsMyWorkItem(
                recordsRepository.getUnsyncedRecordsCount(account).toString()
            )
        }

    private suspend fun getTaskRecordsTotal() =
        withContext(defaultDispatcher) {
            getTasksMyWorkItem(this@OverviewViewModel)
        }

    private suspend fun issuesFormId() =
        withContext(defaultDispatcher) {
            getGetIssuesFormId(this@OverviewViewModel)
        }

    private suspend fun taskFormId() =
        withContext(defaultDispatcher) {
            getGetTaskFormId(this@OverviewViewModel)
        }
}
