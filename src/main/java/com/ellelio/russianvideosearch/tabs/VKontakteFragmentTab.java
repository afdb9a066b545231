/*
 * Runs a tab that sends the app-wide current search to VKontakte video search in an external
 * browser, or else shows the recent VKontakte searches with a banner ad. Each time the tab
 * resumes, it compares app.currentSearch with the static VKONTAKTE_QUERY, which holds the last
 * query this tab launched. A new, non-empty query with readyToSearch set opens the browser, saves
 * the search and refreshes the home-screen widgets. Any other case detaches the fragment tagged
 * "search" and fills the list. The data source is opened in onCreateView and closed in
 * onDestroyView, one pair for each view lifetime.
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

public class VKontakteFragmentTab extends Fragment {
    /* For VKontakte */
    private static  String VKONTAKTE_QUERY = "";
    /**
     * The URL-encoded query is placed between scheme1 and scheme2. Both parts are also passed to
     * SaveSearchInDbTask along with the query.
     */
    public static final String scheme1 = "http://vk.com/search?c%5Bq%5D=";
    public static final String scheme2 = "&c%5Bsection%5D=video";

    /**
     * Shared singleton. currentSearch, readyToSearch, currentTab, searchListAdapter and dataSource
     * live there and are read or replaced by each of these tabs.
     */
    private final ApplicationContext app = ApplicationContext.getInstance();
    private LinearLayout adMobLayout;
    private AdView adView;
    private LayoutInflater mInflater;
    private View layout_vkontakte;

    public VKontakteFragmentTab(){}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance across configuration changes. The view is still rebuilt, so
        // onCreateView and onDestroyView keep running in pairs.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Opened for each new view; onDestroyView closes it, so the calls stay balanced.
        app.dataSource.open();

        mInflater = inflater;
        layout_vkontakte = inflater.inflate(R.layout.tab_layout, container, false);
        // Container that app.showAdMobView fills with the banner during onResume.
        adMobLayout = (LinearLayout) layout_vkontakte.findViewById(R.id.adMobLayout);

        // Create the adView
        adView = new AdView(this.getActivity(), AdSize.BANNER, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

        return layout_vkontakte;
    }

    public void onDestroyView() {
        // Closing here matches the open in onCreateView for the same view.
        app.dataSource.close();

        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Prevent opening of SoftInputKeyboard when started from Widget
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            try {
                // getView() gives this tab's inflated layout. Any exception while hiding the
                // keyboard, including a null view or token, is reported to BugSense and
                // Crashlytics and then swallowed, so the tab keeps starting.
                imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
            } catch (Exception e) {
                BugSenseHandler.addCrashExtraData("VKontakteFragmentTab", "Exception in VKontakteFragmentTab.onActivityCreated: "+e.getMessage());
                BugSenseHandler.leaveBreadcrumb("VKontakteFragmentTab.imm.hideSoftInputFromWindow");
                BugSenseHandler.sendException(e);

                Crashlytics.setString("VKontakteFragmentTab","imm.hideSoftInputFromWindow");
                Crashlytics.logException(e);
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        ApplicationContext.getInstance().currentTab = "vkontakte";
        Intent browserIntent = null;
        // A fresh adapter replaces the app-wide one on every resume, so whichever tab resumed last
        // owns app.searchListAdapter. showRecentSearchList then reloads it for this tab.
        app.searchListAdapter = new ListAdapter(this.getActivity(),
                R.id.row_search_text);
        // Keeps the keyboard hidden whenever this window takes focus, in addition to the one-time
        // hide in onActivityCreated.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Example: currentSearch "cats", VKONTAKTE_QUERY "" and readyToSearch true take this
        // branch once. On the next resume, currentSearch equals the stored "cats", so the list is
        // shown instead of the browser reopening. The else-if test is the exact complement of this
        // one, so one branch always runs.
        if (!app.currentSearch.equals(VKONTAKTE_QUERY)
                && !app.currentSearch.equals("") && app.readyToSearch) {
            // Stored before launching, and static, so the same query is not launched again by this
            // instance or by a recreated one in the same process.
            VKONTAKTE_QUERY = app.currentSearch;
            try {
                // URLEncoder applies form encoding: spaces become '+', and non-ASCII text such as
                // Cyrillic becomes percent-escaped UTF-8 bytes.
                browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(scheme1 + URLEncoder.encode(VKONTAKTE_QUERY, "UTF-8") + scheme2));
            } catch (UnsupportedEncodingException e) {
                BugSenseHandler.sendExceptionMessage("VKontakteFragmentTab", "onResume: browserIntent", e);
                Crashlytics.setString("VKontakteFragmentTab","onResume: browserIntent");
                Crashlytics.logException(e);
            }
            startActivity(browserIntent);
            // Hands the background task the query, this tab's key, both URL parts and the
            // activity.
            new SaveSearchInDbTask().execute(app.currentSearch, "vkontakte", scheme1, scheme2, getActivity());
            app.updateHomeScreenWidgets();

            // Each launched query is logged to both crash-reporting services.
            BugSenseHandler.sendEvent("VKONTAKTE_QUERY: "+ VKONTAKTE_QUERY);
            Crashlytics.log("VKONTAKTE_QUERY: "+ VKONTAKTE_QUERY);

        } else if (app.currentSearch.equals(VKONTAKTE_QUERY)
                || app.currentSearch.equals("") || !app.readyToSearch) {
            // Detaches only when a fragment tagged "search" exists and is still attached. commit()
            // schedules the change rather than running it at once.
            if (null != getFragmentManager() && null != getFragmentManager().findFragmentByTag("search") && !getFragmentManager().findFragmentByTag("search").isDetached()) {
                getFragmentManager().beginTransaction().detach(getFragmentManager().findFragmentByTag("search")).commit();
            }
            app.showAdMobView(adMobLayout, adView);
            showRecentSearchList(layout_vkontakte);
        }
    }

    public void showRecentSearchList(View layoutView) {
        // Reloads the shared adapter with the entries stored under the "vkontakte" key.
        app.searchListAdapter.forceReload("vkontakte");
        ListView searchListView = (ListView) layoutView.findViewById(R.id.listView);
        searchListView.setItemsCanFocus(true);
        TextView empty = (TextView) layoutView.findViewById(R.id.row_empty_label);
        searchListView.setEmptyView(empty);
        searchListView.setScrollBarStyle(ListView.SCROLLBARS_INSIDE_INSET);

        // onResume can run many times on the same view, so the header is added only when none
        // exists. It is added before setAdapter, which older platform versions require.
        if (searchListView.getHeaderViewsCount() == 0)
            searchListView.addHeaderView(mInflater.inflate(R.layout.list_header, searchListView, false));
        searchListView.setAdapter(app.searchListAdapter);

    }
}
