/*
 * Supplies the rows of a scrollable widget list, one per saved search. The host calls
 * onDataSetChanged to load the searches from the app's data source into memory, then getCount and
 * getViewAt to build each row from that list. Every row shows the search text and an engine logo,
 * and carries a fill-in intent whose data is the search URL and whose extras repeat the text and
 * both link parts.
 */
package com.ellelio.russianvideosearch.widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.bugsense.trace.BugSenseHandler;
import com.crashlytics.android.Crashlytics;
import com.ellelio.RussiaMediaSearch.R;
import com.ellelio.russianvideosearch.ApplicationContext;
import com.ellelio.russianvideosearch.models.SearchModel;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class LargeWidgetService extends RemoteViewsService {
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
    	// The factory keeps the application context; the intent argument is passed in but never
    	// read.
    	return new ListRemoteViewsFactory(this.getApplicationContext(), intent);
    }
 
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    class ListRemoteViewsFactory implements RemoteViewsFactory {
        private List<SearchModel> mySearchesArrList;
        private Context mContext;
      
        public ListRemoteViewsFactory(Context context, Intent intent) {
        	mContext = context;
        }
        
        @Override
        public void onCreate() {
        	// Nothing to do
        }
        
        @Override
        public void onDataSetChanged() {
        	// Retrieve your list of objects and store them in memory
        	mySearchesArrList = ApplicationContext.getInstance().dataSource.getSearchListForWidget();
        }
        
        @Override
        public void onDestroy() {
        }
        
        @Override
        public int getCount() {return mySearchesArrList.size();}
 
        @Override
        public RemoteViews getViewAt(int position) {
            RemoteViews rowView = new RemoteViews(mContext.getPackageName(), R.layout.row_saved_search_widget);
 
            // Retrieve the data for the position
            // and bind it to the RemoteViews
            	SearchModel searchModel = mySearchesArrList.get(position);
            	rowView.setTextViewText(R.id.row_search_text_widget, searchModel.getRecentSearch());
            	// Only these four engine names pick a logo; any other value leaves the image the
            	// row layout defines, because each row starts from a fresh RemoteViews.
            	if (searchModel.getSearchEngine().equals("youtube")){
            		rowView.setImageViewResource(R.id.row_search_image_widget, R.drawable.youtube);
            	}else if (searchModel.getSearchEngine().equals("yandex")){
            		rowView.setImageViewResource(R.id.row_search_image_widget, R.drawable.yandex);
            	}else if (searchModel.getSearchEngine().equals("google")){
            		rowView.setImageViewResource(R.id.row_search_image_widget, R.drawable.google);
            	}else if (searchModel.getSearchEngine().equals("vkontakte")){
            		rowView.setImageViewResource(R.id.row_search_image_widget, R.drawable.vk_logo);
            	}
            	
            	Intent fillInIntent = new Intent();
                fillInIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        		fillInIntent.putExtra("search_text", searchModel.getRecentSearch());
        		fillInIntent.putExtra("scheme1", searchModel.getSearchLinkScheme1());
        		fillInIntent.putExtra("scheme2", searchModel.getSearchLinkScheme2());
            try {
    			fillInIntent.setData(Uri.parse(searchModel.getSearchLinkScheme1() + URLEncoder.encode(searchModel.getRecentSearch(), "UTF-8") + searchModel.getSearchLinkScheme2()));
    		} catch (UnsupportedEncodingException e) {
				BugSenseHandler.sendExceptionMessage("LargeWidgetService", "getViewAt", e);
				Crashlytics.setString("LargeWidgetService", "getViewAt");
				Crashlytics.logException(e);
    		}
    		// Fill-in intents act only through the list's pending-intent template, which they are
    		// merged into, so tapping the text or the logo gives the same result.
    		rowView.setOnClickFillInIntent(R.id.row_search_text_widget, fillInIntent);
    		rowView.setOnClickFillInIntent(R.id.row_search_image_widget, fillInIntent);
			
			
            return rowView;
        }
 
        @Override
        public RemoteViews getLoadingView() {
            return null;
        }
 
        @Override
        public int getViewTypeCount() {
            return 2;
        }
 
        @Override
        public long getItemId(int position) {
            // Ids are plain positions and hasStableIds is false, so a row's id can change whenever
            // the list reloads.
            return position;
        }
 
        @Override
        public boolean hasStableIds() {
            return false;
        }
 
    }
}
