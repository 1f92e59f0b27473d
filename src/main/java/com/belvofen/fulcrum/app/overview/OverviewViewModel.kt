/*
 * Builds the overview screen's three sections, a carousel of prompt cards, a quick-link list and a
 * my-work list, and publishes each through its own LiveData. Each public method launches a
 * coroutine in viewModelScope, gathers items from the extension properties and functions below and
 * posts the finished list. Those builders resolve text through resolveString and route taps to the
 * nullable listener. Account and repository lookups run on defaultDispatcher via withContext, and
 * the quick-link list is posted twice, first with blank counts and then with counted totals.
 */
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
import com.belvofen.fulcrum.R
import com.belvofen.fulcrum.app.filterList.FilteredListType
import com.belvofen.fulcrum.app.settings.UserSettings

/**
 * Resources and card settings are reached only through the two function parameters, so the view
 * model itself holds no Android context; defaultDispatcher decides where every repository and
 * account lookup runs and can be swapped for another dispatcher.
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

    /**
     * Receives a value only from getMyWorkSection and only when an issue form is found; until then
     * it holds no value.
     */
    var issueFormId = MutableLiveData<Long>()

    companion object {
        const val ISSUE_SYSTEM_TYPE = "basic_issue"
        const val TASK_SYSTEM_TYPE = "basic_task"
    }

    /**
     * Each card is added only when its profile data is missing and resolveCardAvailability allows
     * that key, in the fixed order name, last name, phone, favorites. For an account with a name
     * but no phone and zero favorites, with all cards enabled, the posted list holds the
     * last-name, phone and favorites cards. When nothing applies, an empty list is still posted.
     */
    fun getCardsSubTitles(): Job = viewModelScope.launch {
        val mCardSections = mutableListOf<CardCarouselModel>()

        if (!account.hasName() && resolveCardAvailability.invoke(NAME_CARD))
            mCardSections.add(
                this@OverviewViewModel.addFirstNameCardCarousel
            )

        if (!account.hasLastName() && resolveCardAvailability.invoke(LAST_NAME_CARD))
            mCardSections.add(
                this@OverviewViewModel.addLastNameCardCarousel
            )

        if (!account.hasPhone() && resolveCardAvailability.invoke(PHONE_CARD))
            mCardSections.add(
                this@OverviewViewModel.addPhoneNumberCardCarousel
            )

        // The favorites count is read on defaultDispatcher, while the availability check runs on
        // the calling coroutine.
        if (getFavoritesCount() == 0 && resolveCardAvailability.invoke(FAVORITE_CARD))
            mCardSections.add(
                this@OverviewViewModel.addFavoritesCardCarousel
            )

        _cardCarouselSection.postValue(mCardSections)
    }

    fun getQuickLinkSection(): Job = viewModelScope.launch {
        val mQuickLinkSection = mutableListOf<MyWorkSectionModel>()

        mQuickLinkSection.add(
            this@OverviewViewModel.favoriteAppsMyWorkItem
        )

        mQuickLinkSection.add(
            unsyncedRecordsMyWorkItem()
        )

        mQuickLinkSection.add(
            draftRecordsMyWorkItem()
        )
        // Show the items right away, then replace them with the counted totals
        _quickLinkSection.postValue(mQuickLinkSection)

        // Indexes 1 and 2 rely on the add order above, unsynced then draft; reordering the adds
        // would put the counted items in the wrong slots. For example, 3 drafts become the count
        // text "3".
        mQuickLinkSection[1] = getUnsyncedRecordsTotal()
        mQuickLinkSection[2] = getDraftRecordsTotal()
        _quickLinkSection.postValue(mQuickLinkSection)
    }

    fun getMyWorkSection(): Job = viewModelScope.launch {
        val mMWSections = mutableListOf<MyWorkSectionModel>()

        // issuesFormId is called twice here, so the repository is queried twice; -1L is taken to
        // mean no form of that system type exists, in which case neither issueFormId nor the
        // issues item is set.
        if (issuesFormId() != -1L) {
            issueFormId.postValue(issuesFormId())
            mMWSections.add(
                getIssuesRecordsTotal()
            )
        }

        // The task item is added after the issues item, so when both forms exist issues comes
        // first.
        if (taskFormId() != -1L) {
            mMWSections.add(
                getTaskRecordsTotal()
            )
        }

        _myWorkSection.postValue(mMWSections)
    }
    /**
     * Each private helper below moves one lookup or item build onto defaultDispatcher and returns
     * its result to the launching coroutine.
     */
    private suspend fun getFavoritesCount() =
        withContext(defaultDispatcher) {
            account.favoritesAppsCount
        }

    private suspend fun getIssuesRecordsTotal() =
        withContext(defaultDispatcher) {
            this@OverviewViewModel.issuesRecordsMyWorkItem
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
            this@OverviewViewModel.tasksMyWorkItem
        }

    private suspend fun issuesFormId() =
        withContext(defaultDispatcher) {
            this@OverviewViewModel.getIssuesFormId
        }

    private suspend fun taskFormId() =
        withContext(defaultDispatcher) {
            this@OverviewViewModel.getTaskFormId
        }
}

/**
 * A fresh model is built on every access; the first lambda opens the profile, and the second
 * switches off this card's availability through the listener. With a null listener both do
 * nothing.
 */
val OverviewViewModel.addFirstNameCardCarousel: CardCarouselModel
    get() {
        return CardCarouselModel.create(
            resolveString(R.string.next_step),
            resolveString(R.string.complete_profile),
            resolveString(R.string.add_first_name),
            R.drawable.ic_badge,
            {
                listener?.openProfile()
            }
        ) {
            listener?.setCardAvailability(false, UserSettings.CardsCarouselKeys.NAME_CARD)
        }
    }

val OverviewViewModel.addLastNameCardCarousel: CardCarouselModel
    get() {
        return CardCarouselModel.create(
            resolveString(R.string.next_step),
            resolveString(R.string.complete_profile),
            resolveString(R.string.add_last_name),
            R.drawable.ic_badge,
            {
                listener?.openProfile()
            }
        ) {
            listener?.setCardAvailability(false, UserSettings.CardsCarouselKeys.LAST_NAME_CARD)
        }
    }

val OverviewViewModel.addPhoneNumberCardCarousel: CardCarouselModel
    get() {
        return CardCarouselModel.create(
            resolveString(R.string.next_step),
            resolveString(R.string.complete_profile),
            resolveString(R.string.add_phone_number),
            R.drawable.ic_phone,
            {
                listener?.openProfile()
            }
        ) {
            listener?.setCardAvailability(false, UserSettings.CardsCarouselKeys.PHONE_CARD)
        }
    }

val OverviewViewModel.addFavoritesCardCarousel: CardCarouselModel
    get() {
        return CardCarouselModel.create(
            resolveString(R.string.favorite_card_title),
            resolveString(R.string.favorite_card_body),
            resolveString(R.string.favorite_card_footer),
            R.drawable.favorite_star,
            {
                listener?.openFavorites()
            }
        ) {
            listener?.setCardAvailability(false, UserSettings.CardsCarouselKeys.FAVORITE_CARD)
        }
    }

/**
 * The empty default count is what getQuickLinkSection shows before the real total arrives. The
 * resolved title is captured so the filter screen opens with the same label as the item.
 */
fun OverviewViewModel.draftRecordsMyWorkItem(count: String = ""): MyWorkSectionModel {
    val title = resolveString(R.string.draft_records)
    return MyWorkSectionModel.create(
        title,
        count,
        R.drawable.draft
    ) {
        listener?.openFilter(title, FilteredListType.DRAFT_FILTER)
    }
}

/**
 * Same shape as the draft item, but opens the unsynced filter.
 */
fun OverviewViewModel.unsyncedRecordsMyWorkItem(count: String = ""): MyWorkSectionModel {
    val title = resolveString(R.string.record_unsync)
    return MyWorkSectionModel.create(
        title,
        count,
        R.drawable.unsynced_records
    ) {
        listener?.openFilter(title, FilteredListType.UNSYNCED_FILTER)
    }
}

/**
 * Favorites carries no count, so getQuickLinkSection never replaces it after the first posting.
 */
val OverviewViewModel.favoriteAppsMyWorkItem: MyWorkSectionModel
    get() {
        return MyWorkSectionModel.create(
            resolveString(R.string.favorite_apps),
            icon = R.drawable.favorite
        ) {
            listener?.openFavorites()
        }
    }

/**
 * Built on defaultDispatcher by getIssuesRecordsTotal and shown only when an issue form was found.
 */
val OverviewViewModel.issuesRecordsMyWorkItem: MyWorkSectionModel
    get() {
        val title = resolveString(R.string.issues_title)
        return MyWorkSectionModel.create(
            title,
            icon = R.drawable.warning
        ) {
            listener?.openFilter(title, FilteredListType.ISSUE_FILTER)
        }
    }

val OverviewViewModel.tasksMyWorkItem: MyWorkSectionModel
    get() {
        val title = resolveString(R.string.task_title)
        return MyWorkSectionModel.create(
            title,
            icon = R.drawable.work
        ) {
            listener?.openFilter(title, FilteredListType.TASK_FILTER)
        }
    }

/**
 * Looks up the form for the account by the same system type text held in ISSUE_SYSTEM_TYPE, and
 * the task getter does the same with TASK_SYSTEM_TYPE; each access queries the repository anew.
 */
val OverviewViewModel.getIssuesFormId: Long
    get() = formsRepository.getFormIdBySystemType(account, "basic_issue")

val OverviewViewModel.getTaskFormId: Long
    get() = formsRepository.getFormIdBySystemType(account, "basic_task")
