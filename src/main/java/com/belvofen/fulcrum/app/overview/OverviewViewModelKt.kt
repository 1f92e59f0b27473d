package com.belvofen.fulcrum.app.overview

import com.belvofen.fulcrum.R
import com.belvofen.fulcrum.app.CardCarouselModel
import com.belvofen.fulcrum.app.filterList.FilteredListType
import com.belvofen.fulcrum.app.settings.UserSettings

/**
 * Each read builds a new model. The first lambda opens the profile; the trailing one hides this
 * card under its settings key.
 */
val OverviewViewModel.addFirstNameCardCarousel: CardCarouselModel
    get() {
        return CardCarouselModel.create(
            resolveString(R.string.next_step),
            resolveString(R.string.complete_profile),
            resolveString(R.string.add_first_name),
            R.drawable.ic_badge,
            {
                // listener is nullable, so with no listener attached the tap does nothing.
                listener?.openProfile()
            }
        ) {
            listener?.setCardAvailability(false, UserSettings.CardsCarouselKeys.NAME_CARD)
        }
    }

/**
 * Same layout as the first-name card. The LAST_NAME_CARD key lets this card be dismissed
 * separately.
 */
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

/**
 * Same layout again, with the PHONE_CARD key and a phone icon.
 */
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

/**
 * Unlike the profile cards, a tap opens favorites, and dismissing it uses the FAVORITE_CARD key.
 */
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

fun OverviewViewModel.draftRecordsMyWorkItem(count: String = ""): MyWorkSectionModel {
    // The title is resolved once so the row label and the filter screen name are the same string.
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
 * The row count is given by the caller; the tap opens the unsynced-records filter under the row's
 * title.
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
 * No count is passed, so create's default applies.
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
 * Recomputed on every read: each access asks formsRepository for the account's form with system
 * type "basic_issue".
 */
val OverviewViewModel.getIssuesFormId: Long
    get() = formsRepository.getFormIdBySystemType(account, "basic_issue")

/**
 * Same per-read lookup, for system type "basic_task".
 */
val OverviewViewModel.getTaskFormId: Long
    get() = formsRepository.getFormIdBySystemType(account, "basic_task")
