/*
 * Runs a tab that opens Yandex video search in an external browser for a new app-wide query, or
 * else lists recent Yandex searches under a banner ad. onResume decides between the two by
 * comparing app.currentSearch with the static YANDEX_QUERY, the last query this tab launched, and
 * by checking readyToSearch. Launching saves the search through SaveSearchInDbTask and refreshes
 * the home-screen widgets. The other path detaches any attached "search" fragment and rebinds the
 * shared list adapter. The data source opens with each new view and closes when that view is
 * destroyed.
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

public class YandexFragmentTab extends Fragment {

    /* For Yandex */
    // http://m.video.yandex.ru/#!/search?text=house
    private static String YANDEX_QUERY = "";
    /**
     * Only a prefix: the encoded query is appended directly, so an empty suffix is passed to
     * SaveSearchInDbTask.
     */
    private static final String _scheme = "http://m.video.yandex.ru/#!/search?text=";

    private ApplicationContext app;
    private LinearLayout adMobLayout;
    private AdView adView;
    private LayoutInflater mInflater;
    private View layout_yandex;

    public YandexFragmentTab() {
        // Assigned in the constructor, so it is set before any lifecycle callback uses it.
        this.app = ApplicationContext.getInstance();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance survives configuration changes, but its view does not, so the view-scoped
        // open and close below still repeat.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Balanced by the close in onDestroyView; each recreated view opens it once more.
        app.dataSource.open();

        mInflater = inflater;
        layout_yandex = mInflater.inflate(R.layout.tab_layout, container, false);
        adMobLayout = (LinearLayout) layout_yandex.findViewById(R.id.adMobLayout);


        // Create the adView
        adView = new AdView(this.getActivity(), AdSize.BANNER, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

        return layout_yandex;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Prevent opening of SoftInputKeyboard when started from Widget
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            try {
                // Fails if the view or its window token is unavailable. The exception goes to both
                // crash services and is swallowed, so startup continues.
                imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
            } catch (Exception e) {
                BugSenseHandler.addCrashExtraData("YandexFragmentTab", "Exception in YandexFragmentTab.onActivityCreated: "+e.getMessage());
                BugSenseHandler.leaveBreadcrumb("YandexFragmentTab.imm.hideSoftInputFromWindow");
                BugSenseHandler.sendException(e);

                Crashlytics.setString("YandexFragmentTab","imm.hideSoftInputFromWindow");
                Crashlytics.logException(e);
            }

        }

    }

    @Override
    public void onDestroyView() {
        // Closed before super so it pairs with the open in onCreateView.
        app.dataSource.close();

        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        ApplicationContext.getInstance().currentTab = "yandex";
        Intent browserIntent = null;
        // Replaces the app-wide adapter on every resume; the last tab to resume owns it.
        app.searchListAdapter = new ListAdapter(getActivity(),
                R.id.row_search_text);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Example: readyToSearch true and currentSearch "house" while YANDEX_QUERY is "" launches
        // the browser. A later resume with "house" still current fails the first test and falls to
        // the list branch, which is the exact complement of this test.
        if (!app.currentSearch.equals(YANDEX_QUERY)
                && !app.currentSearch.equals("") && app.readyToSearch) {
            // Static, so it outlives this instance and stops the same query from relaunching when
            // the tab is recreated in the same process.
            YANDEX_QUERY = app.currentSearch;
            try {
                // Form encoding turns spaces into '+' and non-ASCII characters into
                // percent-escaped UTF-8.
                browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(_scheme + URLEncoder.encode(YANDEX_QUERY, "UTF-8")));
            } catch (UnsupportedEncodingException e) {
                BugSenseHandler.sendExceptionMessage("YandexFragmentTab", "onResume", e);
                Crashlytics.setString("YandexFragmentTab","onResume");
                Crashlytics.logException(e);
            }
            startActivity(browserIntent);
            // The empty string stands in the suffix slot that the VKontakte tab fills with its
            // second URL part.
            new SaveSearchInDbTask().execute(app.currentSearch, "yandex", _scheme, "", getActivity());
            app.updateHomeScreenWidgets();

            BugSenseHandler.sendEvent("YANDEX_QUERY: "+YANDEX_QUERY);
            Crashlytics.log("YANDEX_QUERY: "+ YANDEX_QUERY);

        } else if (app.currentSearch.equals(YANDEX_QUERY)
                || app.currentSearch.equals("") || !app.readyToSearch) {
            // The "search" fragment is detached only if present and attached; the commit is
            // applied later by the fragment manager.
            if (null != getFragmentManager() && null != getFragmentManager().findFragmentByTag("search") && !getFragmentManager().findFragmentByTag("search").isDetached()) {
               getFragmentManager().beginTransaction().detach(getFragmentManager().findFragmentByTag("search")).commit();
            }
                // Shows the banner created in onCreateView inside this layout's ad container.
                ApplicationContext.getInstance().showAdMobView(adMobLayout, adView);
                showRecentSearchList(layout_yandex);
        }
    }

    public void showRecentSearchList(View layoutView) {
        // Reloads the shared adapter with entries saved under "yandex".
        app.searchListAdapter.forceReload("yandex");
        ListView searchListView = (ListView) layoutView.findViewById(R.id.listView);
        searchListView.setItemsCanFocus(true);
        TextView empty = (TextView) layoutView.findViewById(R.id.row_empty_label);
        searchListView.setEmptyView(empty);
        searchListView.setScrollBarStyle(ListView.SCROLLBARS_INSIDE_INSET);
        // Guards against a second header when onResume repeats on the same view; the header must
        // precede setAdapter on older platform versions.
        if (searchListView.getHeaderViewsCount() == 0)
            searchListView.addHeaderView(mInflater.inflate(R.layout.list_header, searchListView, false));
        searchListView.setAdapter(app.searchListAdapter);
    }
}
