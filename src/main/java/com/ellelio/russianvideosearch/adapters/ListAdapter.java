/*
 * Shows saved searches as rows of text. Tapping a row opens a view intent whose URI is the row
 * text, URL-encoded, placed between the model's two link parts. A long press opens a delete dialog
 * for that row's model. The list lives in a static field, so all adapter instances show the same
 * data. forceReload fetches the list for one search engine from the data source, stores it and
 * then notifies this adapter.
 */
package com.ellelio.russianvideosearch.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bugsense.trace.BugSenseHandler;
import com.crashlytics.android.Crashlytics;
import com.ellelio.RussiaMediaSearch.R;
import com.ellelio.russianvideosearch.ApplicationContext;
import com.ellelio.russianvideosearch.dialogs.DeleteAlertDialogFragment;
import com.ellelio.russianvideosearch.models.SearchModel;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class ListAdapter extends ArrayAdapter {

    /**
     * Shared by every instance because it is static. While it is null, getCount reports 0 rows.
     */
    private static ArrayList<SearchModel> mySearchesArrList;
    private final FragmentActivity mContext;
    private final LayoutInflater mInflater;

    public ListAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
        // The context must be a FragmentActivity, or this cast throws. Its support fragment
        // manager shows the delete dialog on a long press.
        mContext = (FragmentActivity) context;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mySearchesArrList == null ? 0 : mySearchesArrList.size();
    }

    @Override
    public SearchModel getItem(int i) {
        return mySearchesArrList == null ? null : mySearchesArrList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every item reports id 0.
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        PlaceHolder holder;
        // A holder is made only when a row is first inflated. It is kept in the view's tag so
        // recycled rows reuse the same TextView and listeners.
        if (view == null) {
            view = mInflater.inflate(R.layout.row_saved_search, null);
            holder = new PlaceHolder(view);
            view.setTag(holder);
            // The row's view id comes from the holder's hashCode.
            view.setId(holder.id);
        } else {
            holder = (PlaceHolder) view.getTag();
        }
        // Reads the list directly, which works because the framework only asks for positions below
        // getCount.
        holder.populateInfo(mySearchesArrList.get(i));
        return view;
    }

    public void setMySearchesArrList(ArrayList<SearchModel> mySearchesList) {
        mySearchesArrList = mySearchesList;
    }
    
    public void forceReload(String searchEngine){                
      List<SearchModel> recentSearchList = ApplicationContext.getInstance().dataSource.getSearchArrList(searchEngine);
      // Goes through the application's searchListAdapter, but since the field is static this also
      // replaces the list this instance reads before it notifies.
      ApplicationContext.getInstance().searchListAdapter.setMySearchesArrList((ArrayList<SearchModel>) recentSearchList);
      super.notifyDataSetChanged();
    }

    final class PlaceHolder {
        private int id = 0;
        private final TextView recentSearchText;
        private SearchModel model;
        /**
         * These are refreshed on every populateInfo, so a recycled row links with the model it now
         * shows.
         */
        private String scheme1, scheme2;

        PlaceHolder(View row) {
            id = this.hashCode();
            recentSearchText = (TextView) row.findViewById(R.id.row_search_text);
            recentSearchText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  Intent browserIntent = null;
                  try {
                    // Example: with scheme1 "P", row text "a b" and scheme2 "S", URLEncoder turns
                    // the space into '+', giving the URI "Pa+bS".
                    browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(scheme1 + URLEncoder.encode(recentSearchText.getText().toString(), "UTF-8") + scheme2));
                  } catch (UnsupportedEncodingException e) {
                    BugSenseHandler.sendExceptionMessage("ListAdapter", "PlaceHolder.onClickListener", e);
                    Crashlytics.setString("ListAdapter", "PlaceHolder.onClickListener");
                    Crashlytics.logException(e);
                  }
                    // The activity starts from the application context, which has no task of its
                    // own, so the intent needs FLAG_ACTIVITY_NEW_TASK.
                    browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ApplicationContext.getInstance().startActivity(browserIntent);
                }
            });
            recentSearchText.setOnLongClickListener(new View.OnLongClickListener() {
              @Override
              public boolean onLongClick(View v) {
                // The dialog receives whichever model the last populateInfo call bound to this
                // row.
                DeleteAlertDialogFragment.newInstance(model).show(mContext.getSupportFragmentManager(), "dialog");
                return true;
              }
            });
        }

        void populateInfo(SearchModel searchModel) {
            model = searchModel;
            recentSearchText.setText(searchModel.getRecentSearch());
            scheme1 = searchModel.getSearchLinkScheme1();
            scheme2 = searchModel.getSearchLinkScheme2();
        }
    }
}
