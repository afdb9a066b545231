/*
 * A tab fragment that either sends the current search to the browser as a Google query or shows
 * the list of earlier Google searches. It reads and writes state on the ApplicationContext
 * singleton: currentSearch, readyToSearch, currentTab, searchListAdapter and dataSource.
 * onCreateView opens the data source and onDestroyView closes it. onResume picks the path each
 * time the tab is shown. The static GOOGLE_QUERY holds the last query sent, so returning to the
 * tab with the same text shows the list instead of opening the browser again.
 */
package com.ellelio.russianvideosearch.tabs;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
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

public class GoogleFragmentTab extends Fragment 
{
	private ApplicationContext app = ApplicationContext.getInstance();
	private View layout_google;
	private LayoutInflater mInflater;
	private LinearLayout adMobLayout;
	private AdView adView;
	/**
	 * Static, so it outlives any one fragment instance within the process; it starts empty, and
	 * that value never triggers a search.
	 */
	private static String GOOGLE_QUERY = "";
	/**
	 * The URL-encoded query is appended directly after "q=".
	 */
	private static final String scheme = "https://www.google.com/#hl=en&output=search&sclient=psy-ab&q=";
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        // A retained fragment is not recreated when its activity is, so onCreate does not run
        // again, but onCreateView does.
        setRetainInstance(true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) 
	{
		// Opened once per created view and paired with the close in onDestroyView.
		app.dataSource.open();
		mInflater = inflater;
		layout_google = inflater.inflate(R.layout.tab_layout, container, false);
		 
        adMobLayout = (LinearLayout)layout_google.findViewById(R.id.adMobLayout);
		adView = new AdView(getActivity(), AdSize.BANNER, "ca-app-pub-0000000000000000/0000000000");

        return layout_google;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		super.onActivityCreated(savedInstanceState);
		   
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
		if (imm != null)
		{
			try
		    {
		    	// The window token comes from the view returned by onCreateView; any failure is
		    	// reported to BugSense and is not rethrown.
		    	imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
		    }
		    catch (Exception e) 
			{
		    	BugSenseHandler.addCrashExtraData("GoogleFragmentTab", "onActivityCreated: " +e.toString());
				BugSenseHandler.leaveBreadcrumb("GoogleFragmentTab");
				BugSenseHandler.sendException(e);
			}
		}
	}
	
	@Override
	public void onDestroyView()
	{  
	    app.dataSource.close();
	    super.onDestroyView();
	}
	
	@Override
	public void onPause()
	{  
	    super.onPause();
	}
	
	@Override
	public void onResume() 
	{
		super.onResume();
		
		ApplicationContext.getInstance().currentTab = "google";
		
		// A new adapter is made on each resume and filled later by showRecentSearchList.
		app.searchListAdapter = new ListAdapter(getActivity(), R.id.row_search_text);
	    getActivity().getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        
	    //if query is not already executed, open it in the browser; otherwise show the recent search list
  		if (!app.currentSearch.equals(GOOGLE_QUERY) && !app.currentSearch.equals("") && app.readyToSearch)
  		{
  			if (!app.currentSearch.equals(""))
  			{
  				// Recorded before the browser starts, so coming back to this tab shows the list.
  				GOOGLE_QUERY = app.currentSearch;
  				
  				//Load Browser
  				Intent browserIntent = null;
				try 
				{
					// URLEncoder turns spaces into "+", so "red square" becomes
					// "...&q=red+square".
					browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(scheme + URLEncoder.encode(GOOGLE_QUERY, "UTF-8")));
				} 
				catch (UnsupportedEncodingException e) 
				{
					BugSenseHandler.sendExceptionMessage("GoogleFragmentTab", "onResume", e);
					Crashlytics.setString("GoogleFragmentTab", "onResume");
					Crashlytics.logException(e);
				}
  				startActivity(browserIntent);
  				
  			 	// Passes the raw search text, the engine tag "google", the scheme, an empty string
  			 	// and the activity.
  			 	new SaveSearchInDbTask().execute(app.currentSearch, "google", scheme, "", getActivity());  
		        app.updateHomeScreenWidgets();
				
				BugSenseHandler.sendEvent("GOOGLE_QUERY: " + GOOGLE_QUERY);
				
				Crashlytics.log("GOOGLE_QUERY: " + GOOGLE_QUERY);
  			}
  		}
  		else if (app.currentSearch.equals(GOOGLE_QUERY) || app.currentSearch.equals("") || !app.readyToSearch)
  		{
  			if (getFragmentManager() != null)
  			{
  				// Detaches the fragment tagged "search" only when it exists and is still attached.
  				if (getFragmentManager().findFragmentByTag("search") != null && !getFragmentManager().findFragmentByTag("search").isDetached())
  			  	{
  			        getFragmentManager().beginTransaction().detach(getFragmentManager().findFragmentByTag("search")).commit();
  			  	}
  			}
  			ApplicationContext.getInstance().showAdMobView(adMobLayout, adView);
           showRecentSearchList(layout_google);
  		}
        
	}
	
	public void showRecentSearchList(View layout_google)
    {
        ListView searchListView;
        TextView emptyText;
   
        // Reloads the adapter for the "google" engine tag before it is attached to the list.
        app.searchListAdapter.forceReload("google");
        
        searchListView = (ListView)layout_google.findViewById(R.id.listView);
        searchListView.setItemsCanFocus(true);
        emptyText = (TextView)layout_google.findViewById(R.id.row_empty_label);
        // The empty label is shown in place of the list when the adapter has no rows.
        searchListView.setEmptyView(emptyText);
        
        searchListView.setScrollBarStyle(View.SCROLLBARS_INSIDE_INSET);
        
        // The check stops a second header being added when the same view is resumed again; the
        // header is added before setAdapter, as older Android versions require.
        if (searchListView.getHeaderViewsCount() == 0)
        	searchListView.addHeaderView(mInflater.inflate(R.layout.list_header, searchListView, false));
        	
        
        searchListView.setAdapter(app.searchListAdapter);
    }
}
