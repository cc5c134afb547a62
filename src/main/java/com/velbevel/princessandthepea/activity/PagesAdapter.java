/*
 * Supplies the views for a paged book: each JSON object in the list becomes a Page view, and one
 * extra position after the pages shows a layout with a button for more books. Tapping that button
 * first checks connectivity. If online, it records a pending parental-check action on PageActivity
 * and shows the check dialog; otherwise it shows a failure toast. Building a page view also writes
 * its position into the shared GlobalClass.currentPage.
 */
package com.velbevel.princessandthepea.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.velbevel.princessandthepea.R;
import com.velbevel.princessandthepea.parentialcheck.ParentalCheckDialog;
import com.velbevel.princessandthepea.parentialcheck.ParentialConstants;
import com.velbevel.princessandthepea.util.constants.GlobalClass;
import com.velbevel.princessandthepea.util.factory.Page;

import java.util.ArrayList;

import org.json.JSONObject;

public class PagesAdapter extends BaseAdapter {
	private PageActivity pagesActivity;
	private ArrayList<JSONObject> mPageJsonObjects;
	private String bookId;

	public PagesAdapter(PageActivity activity,
			ArrayList<JSONObject> mPageJsonObjects, String bookId) {
		pagesActivity = activity;
		this.mPageJsonObjects = mPageJsonObjects;
		this.bookId = bookId;
	}

	@Override
	public int getCount() {
		// One more than the page count, so index size is the trailing share layout; an empty list
		// still yields that single view.
		return mPageJsonObjects.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View mView;
		// Position equal to the list size is the extra slot added by getCount; every smaller
		// position is a real page.
		if (position == mPageJsonObjects.size()) {
			mView = LayoutInflater.from(pagesActivity).inflate(
					R.layout.share_library_layout, null);
			mView.findViewById(R.id.try_free_books).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (ParentialConstants
									.checkConnectivity(pagesActivity
											.getApplicationContext())) {
								ParentalCheckDialog mCheckDialog = new ParentalCheckDialog(
										pagesActivity, pagesActivity);
								if (mCheckDialog != null) {
									// Set before show() so the action is already recorded when the
									// dialog appears.
									PageActivity.setmParentalCheckAction(ParentialConstants.ParentalCheckAction.THIRTY_PLUS_DOWNLOAD_LAST_PAGE);
									mCheckDialog.show();
								}
							} else {
								PageActivity.showToast(
										pagesActivity,
										pagesActivity
												.getResources()
												.getString(
														R.string.internet_connection_fail));
							}
						}
					});
		} else {
			// Records the position in shared static state each time a page view is built, then
			// reads it back to pick the JSON object; convertView is never reused.
			GlobalClass.currentPage = position;
			Page mPage = new Page(pagesActivity,
					mPageJsonObjects.get(GlobalClass.currentPage), bookId);
			mView = mPage;
		}
		return mView;
	}
}
