/*
 * Runs a tab that launches YouTube search results in an external browser when a new query is
 * ready, or else shows the recent YouTube searches and a banner ad. On resume, app.currentSearch
 * is checked against the static YOUTUBE_QUERY and readyToSearch. A fresh query is remembered,
 * opened, saved through SaveSearchInDbTask and pushed to the home-screen widgets. Otherwise the
 * "search" fragment is detached and the list is filled before the ad is shown. Unlike the sibling
 * tabs, a failure while detaching is reported and swallowed, and the inflated layout is
 * null-checked before use. The data source is opened and closed per view.
 */
package com.ellelio.russianvideosearch.tabs;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bugsense.trace.BugSenseHandler;
import com.crashlytics.android.Crashlytics;
import com.ellelio.RussiaMediaSearch.R;
import com.ellelio.russianvideosearch.ApplicationContext;
import com.ellelio.russianvideosearch.adapters.ListAdapter;
import com.ellelio.russianvideosearch.db.SaveSearchInDbTask;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class YoutubeFragmentTab extends Fragment {


    /* For Youtube */
    private static String YOUTUBE_QUERY = "";
    /**
     * Query prefix; the encoded query is appended with no suffix, so an empty suffix goes to
     * SaveSearchInDbTask.
     */
    private static final String scheme = "http://www.youtube.com/results?search_query=";

    /**
     * Singleton holding the cross-tab search state, the shared adapter and the data source used
     * here.
     */
    private final ApplicationContext app = ApplicationContext.getInstance();
    private LinearLayout adMobLayout;
    private AdView adView;
    private LayoutInflater mInflater;
    private View layout_youtube;

    public YoutubeFragmentTab(){

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the instance across configuration changes. Views are still recreated, so
        // onCreateView and onDestroyView repeat as a pair.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Each opening here is matched by the close in onDestroyView.
        app.dataSource.open();

        mInflater = inflater;
        layout_youtube = mInflater.inflate(R.layout.tab_layout, container, false);
        // adMobLayout stays null if inflation yields no view.
        if (layout_youtube != null) adMobLayout = (LinearLayout) layout_youtube.findViewById(R.id.adMobLayout);

        // Create the adView
        adView = new AdView(this.getActivity(), AdSize.BANNER, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

        return layout_youtube;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Prevent opening of SoftInputKeyboard when started from Widget
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            try {
                // Needs a view with a window token. Any exception is sent to BugSense and
                // Crashlytics and swallowed, so the tab still starts.
                imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
            } catch (Exception e) {
                BugSenseHandler.addCrashExtraData("YoutubeFragmentTab", "Exception in YoutubeFragmentTab.onActivityCreated: "+e.getMessage());
                BugSenseHandler.leaveBreadcrumb("YoutubeFragmentTab.imm.hideSoftInputFromWindow");
                BugSenseHandler.sendException(e);

                Crashlytics.setString("YoutubeFragmentTab","imm.hideSoftInputFromWindow");
                Crashlytics.logException(e);
            }

        }

    }

    @Override
    public void onDestroyView() {
        // Closes the source opened for this view before the view is torn down.
        app.dataSource.close();
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        ApplicationContext.getInstance().currentTab = "youtube";
        Intent browserIntent = null;
        // Every resume installs a new app-wide adapter, so the most recently resumed tab owns
        // searchListAdapter.
        app.searchListAdapter = new ListAdapter(getActivity(),
                R.id.row_search_text);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Example: currentSearch "music", YOUTUBE_QUERY "" and readyToSearch true launch the
        // browser once. Resuming again with "music" unchanged reaches the list branch, which is
        // the exact complement of this test, so one branch always runs.
        if (!app.currentSearch.equals(YOUTUBE_QUERY)
                && !app.currentSearch.equals("") && app.readyToSearch) {
            // Static and stored before the launch, so even a recreated instance in the same
            // process skips a query already opened.
            YOUTUBE_QUERY = app.currentSearch;
            try {
                // Form encoding: spaces become '+', and non-ASCII characters become
                // percent-escaped UTF-8 bytes.
                browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(scheme + URLEncoder.encode(YOUTUBE_QUERY, "UTF-8")));
            } catch (UnsupportedEncodingException e) {
                BugSenseHandler.sendExceptionMessage("YoutubeFragmentTab", "onResume: browserIntent", e);
                Crashlytics.setString("YoutubeFragmentTab","onResume: browserIntent");
                Crashlytics.logException(e);
            }
            startActivity(browserIntent);
            // Passes the query, the "youtube" key, the URL parts and the activity to the
            // background task.
            new SaveSearchInDbTask().execute(app.currentSearch, "youtube", scheme, "", getActivity());
            app.updateHomeScreenWidgets();

            // Each launched query is recorded with both crash-reporting services.
            BugSenseHandler.sendEvent("YOUTUBE_QUERY: "+YOUTUBE_QUERY);
            Crashlytics.log("YOUTUBE_QUERY: "+ YOUTUBE_QUERY);
        } else if (app.currentSearch.equals(YOUTUBE_QUERY)
                || app.currentSearch.equals("") || !app.readyToSearch) {
            // The try below runs only when a "search" fragment exists and is still attached.
            if (null != getFragmentManager() && null != getFragmentManager().findFragmentByTag("search") && !getFragmentManager().findFragmentByTag("search").isDetached())
                try {
                    // Any exception from building or committing the detach is reported and
                    // swallowed, so the list is still shown.
                    getFragmentManager().beginTransaction().detach(getFragmentManager().findFragmentByTag("search")).commit();
                } catch (Exception e) {
                    BugSenseHandler.sendExceptionMessage("YoutubeFragmentTab", "onResume: detach search fragment", e);
                    Crashlytics.setString("YoutubeFragmentTab","onResume: detach search fragment");
                    Crashlytics.logException(e);
                }

            // The list is filled before the banner here, the reverse of the sibling tabs.
            showRecentSearchList(layout_youtube);
            app.showAdMobView(adMobLayout, adView);
        }
    }

    /**
     * Reloads the shared adapter under the "youtube" key and binds it to this layout's list.
     */
    private void showRecentSearchList(View layoutView) {
        app.searchListAdapter.forceReload("youtube");
        ListView searchListView = (ListView) layoutView.findViewById(R.id.listView);
        TextView empty = (TextView) layoutView.findViewById(R.id.row_empty_label);
        searchListView.setEmptyView(empty);
        searchListView.setScrollBarStyle(ListView.SCROLLBARS_INSIDE_INSET);
        // Adds the header only once per ListView, because onResume may repeat on the same view,
        // and before setAdapter, which older platform versions require.
        if (searchListView.getHeaderViewsCount() == 0)
            searchListView.addHeaderView(mInflater.inflate(R.layout.list_header, searchListView, false));
        searchListView.setAdapter(app.searchListAdapter);

    }

}
