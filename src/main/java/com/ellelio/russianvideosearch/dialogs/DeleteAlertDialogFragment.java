package com.ellelio.russianvideosearch.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.ellelio.russianvideosearch.ApplicationContext;
import com.ellelio.russianvideosearch.models.SearchModel;

/**
 * Asks whether to delete a saved search; yes deletes it and reloads the tab's list.
 */
public class DeleteAlertDialogFragment extends DialogFragment {

	public static DeleteAlertDialogFragment newInstance(SearchModel model) {
		DeleteAlertDialogFragment f = new DeleteAlertDialogFragment();
		Bundle args = new Bundle();
		args.putLong("id", model.getId());
		args.putString("search_engine", model.getSearchEngine());
		args.putString("search_text", model.getRecentSearch());
		f.setArguments(args);
		return f;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final SearchModel model = new SearchModel();
		model.setId(getArguments().getLong("id"));
		model.setSearchEngine(getArguments().getString("search_engine"));

		return new AlertDialog.Builder(getActivity())
				.setTitle("Delete this search?")
				.setMessage(getArguments().getString("search_text"))
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ApplicationContext.getInstance().dataSource.deleteSearch(model);
					}
				})
				.setNegativeButton(android.R.string.no, null)
				.create();
	}
}
