/*
 * Shows an overview screen with three lists fed by OverviewViewModel LiveData: a horizontal, paged
 * card carousel, a quick-links list and a "my work" list. onCreateView inflates the layout and
 * runs init, which builds the view model through a factory, wires the carousel adapter and its
 * observer, and looks up the other two lists. onResume and reloadCardCarousel then ask the view
 * model to reload, and the two vertical sections drop their old observers before adding new ones.
 * Callbacks from the view model and carousel adapter either go to OverviewRootActivity or start
 * another activity.
 */
package com.belvofen.fulcrum.app.overview

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Trace
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.belvofen.fulcrum.R
import com.belvofen.fulcrum.app.CardCarouselAdapter
import com.belvofen.fulcrum.app.CarouselAdapterCallback
import com.belvofen.fulcrum.app.Fulcrum
import com.belvofen.fulcrum.app.filterList.FilteredListActivity
import com.belvofen.fulcrum.app.filterList.FilteredListContainerActivity
import com.belvofen.fulcrum.app.filterList.FilteredListType
import com.belvofen.fulcrum.app.filterList.task.TypeTask
import com.belvofen.fulcrum.app.settings.UserSettings
import com.belvofen.fulcrum.model.Account

class OverviewFragment : Fragment(), OverviewViewModelListener, CarouselAdapterCallback {

    /**
     * The cast assumes the host is OverviewRootActivity and throws ClassCastException under any
     * other activity.
     */
    override fun openProfile() {
        (activity as OverviewRootActivity).openProfile()
    }

    override fun openFilter(name: String, filter: FilteredListType) {
        // TASK_FILTER and ISSUE_FILTER open FilteredListContainerActivity; every other filter type
        // opens FilteredListActivity.
        val intent = Intent(context, if (filter== FilteredListType.TASK_FILTER || filter== FilteredListType.ISSUE_FILTER) FilteredListContainerActivity::class.java else FilteredListActivity::class.java).apply {
            putExtra("title", name)
            putExtra("filter", filter)
            // Only the extra's key depends on the filter ("type_issue" for ISSUE_FILTER, otherwise
            // "type_task"); the value is always TypeTask.TASKS as a string.
            putExtra(if (filter== FilteredListType.ISSUE_FILTER) "type_issue" else "type_task", TypeTask.TASKS.toString())
            // -1L is sent while the view model holds no issue form id.
            putExtra("issue_form_id", overviewViewModel.issueFormId.value ?: -1L)
        }
        activity?.startActivity(intent)
    }

    override fun openChangelog() {
        val browse = Intent(Intent.ACTION_VIEW).apply {
            setData(Uri.parse("https://changelog.example/changelog?labels=android"))
        }
        startActivity(browse)
    }

    override fun openFavorites() {
        (activity as OverviewRootActivity).goToFavorites()
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // The two trace sections time inflation and setup separately; each beginSection is closed
        // before the next one opens, so they are not nested.
        Trace.beginSection("OverviewFragment#InflateFragmentOverview")
        val view = inflater.inflate(R.layout.fragment_overview, container, false)
        Trace.endSection()
        Trace.beginSection("OverviewFragment#InitFragmentOverview")

        init(view)
        Trace.endSection()

        return view
    }

    override fun onResume() {
        super.onResume()

        // Every resume requests card subtitles again and rebinds both vertical sections.
        reloadCardCarousel()
        setMyWorkSection()
    }

    /**
     * Runs from onResume and also through one of the implemented listener interfaces.
     */
    override fun reloadCardCarousel() {
        updateCardsViews()
        updateMyWorkSection()
    }

    private fun updateMyWorkSection() {
        setQuikLinkSection()
        setMyWorkSection()
    }

    /**
     * Settings are read with the fragment's context at the time the view model calls this, not
     * when the lambda is created.
     */
    private val resolveCardAvailability = { carouselKey: UserSettings.CardsCarouselKeys ->
        UserSettings.getCardAvailability(context, carouselKey)
    }

    /**
     * Uses cardRecyclerView's context, so it must not be called before init assigns that view;
     * otherwise the lateinit access throws.
     */
    private val resolveString: (Int) -> String = { cardRecyclerView.context.getString(it) }

    private lateinit var overviewViewModel: OverviewViewModel

    private lateinit var cardRecyclerView: RecyclerView

    private lateinit var myWorkTextView: TextView
    private lateinit var quickLinksRecyclerView: RecyclerView
    private lateinit var myWorkRecyclerView: RecyclerView
    private lateinit var cardCarouselAdapter: CardCarouselAdapter

    override fun setCardAvailability(show: Boolean, key: UserSettings.CardsCarouselKeys) {
        UserSettings.setCardAvailability(context, show, key)
    }

    private fun init(view: View) {
        val snapHelper = PagerSnapHelper()
        context?.let {
            Trace.beginSection("OverviewFragment#InitOverviewViewModel")
            val viewModelFactory = OverviewViewModelFactory(
                    this,
                    Account.getActiveAccount(context),
                    resolveString,
                    resolveCardAvailability,
                    (requireActivity().application as Fulcrum).appContainer.recordsRepository,
                    (requireActivity().application as Fulcrum).appContainer.formsRepository
            )
            // The provider is scoped to this fragment, so the factory only runs when no
            // OverviewViewModel exists yet for it.
            overviewViewModel = ViewModelProvider(this, viewModelFactory)[OverviewViewModel::class.java]
            Trace.endSection()
        }
        myWorkTextView = view.findViewById(R.id.my_work_title)
        cardRecyclerView = view.findViewById<RecyclerView>(R.id.overview_item_horizontal_list).apply {
            layoutManager = LinearLayoutManager(this@OverviewFragment.context, RecyclerView.HORIZONTAL, false)
            this@OverviewFragment.context?.let {
                cardCarouselAdapter = CardCarouselAdapter(it,this@OverviewFragment)
            }
            adapter = cardCarouselAdapter
        }
        // Each emission replaces the adapter's list and redraws the whole carousel.
        overviewViewModel.cardCarouselSection.observe(viewLifecycleOwner,  {
            cardCarouselAdapter.updateList(it)
            activity?.runOnUiThread { cardCarouselAdapter.notifyDataSetChanged() }
        })

        // First load of card data; later loads come from updateCardsViews.
        overviewViewModel.getCardsSubTitles()

        // Makes the horizontal list come to rest on one card at a time.
        snapHelper.attachToRecyclerView(cardRecyclerView)
        quickLinksRecyclerView = view.findViewById(R.id.quik_links_list)
        myWorkRecyclerView = view.findViewById(R.id.overview_my_work_list)
    }


    private fun updateCardsViews() {
        overviewViewModel.getCardsSubTitles()
    }

    private fun setQuikLinkSection() {
        quickLinksRecyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        // Removing the earlier observer first keeps repeated calls from each resume from stacking
        // observers that would rebuild the adapter more than once per emission.
        overviewViewModel.quickLinkSection.removeObservers(viewLifecycleOwner)
        overviewViewModel.quickLinkSection.observe(viewLifecycleOwner, {
            // A new adapter is built for every emitted list instead of updating the current one.
            quickLinksRecyclerView.adapter = MyWorkSectionAdapter(it)
        })
        // The observer above receives the result of this request.
        overviewViewModel.getQuickLinkSection()
    }

    private fun setMyWorkSection(){
        myWorkRecyclerView.layoutManager =
                LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        overviewViewModel.myWorkSection.removeObservers(viewLifecycleOwner)
        overviewViewModel.myWorkSection.observe(viewLifecycleOwner, {
            myWorkRecyclerView.adapter = MyWorkSectionAdapter(it)
            // The section and its title are hidden while there is no work to show
            myWorkRecyclerView.visibility = if (it.isNotEmpty()) View.VISIBLE else View.GONE
            myWorkTextView.visibility = if (it.isNotEmpty()) View.VISIBLE else View.GONE
        })
        // The request is made after the observer is attached, so its result updates both the list
        // and the title visibility.
        overviewViewModel.getMyWorkSection()
    }
}
