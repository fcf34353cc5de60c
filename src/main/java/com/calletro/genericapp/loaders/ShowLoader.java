/*
 * Fetches a show's data through asynchronous loaders and passes each result back to the owning
 * fragment through its callbacks. Each load method starts one request with its own listener, and
 * that listener calls the matching fragment method, passing null when the request fails or finds
 * nothing. Show activities take two requests: the configured activities category is searched for a
 * child whose ui tag equals the show id, and that child's category is then loaded. Scheduled
 * programs are fetched page by page from page 1, and results are collected until an empty page or
 * an error ends the chain.
 */
package com.calletro.genericapp.loaders;

import com.calletro.genericapp.fragments.ShowBaseFragment;
import com.calletro.loader.json.APCategoryLoader;
import com.calletro.loader.json.APProgramsGuideLoader;
import com.calletro.model.APCategory;
import com.calletro.model.APProgram;
import com.calletro.model.APProgramsGuide;
import com.calletro.util.AppData;
import com.calletro.util.asynctask.AsyncTaskListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ShowLoader {

	private ShowBaseFragment mFragment;
	private String mShowId;
	private String mExternalId;
	/**
	 * Holds the listener from the latest loadScheduledPrograms call; a new call replaces it, while
	 * an earlier chain keeps running on its own listener.
	 */
	private ScheduledProgramsListener programsLoaderListener;
	
	public ShowLoader(ShowBaseFragment fragment,
			String showId, String externalId) {
		mFragment = fragment;
		mShowId = showId;
		mExternalId = externalId;
	}
	
	/**
	 * Unlike the other loads, a failed or empty result here closes the hosting activity instead of
	 * reporting null (see ShowContentListener).
	 */
	public void loadShowContent() {
		new APCategoryLoader(new ShowContentListener(),
				mShowId, AppData.getProperty("accountId"),
				AppData.getProperty("broadcasterId"), false,
				mExternalId).loadBean();
	}
	
	public void loadSubCategory(String categId) {
		new APCategoryLoader(new SubCategoryListener(),
				categId, AppData.getProperty("accountId"),
				AppData.getProperty("broadcasterId")).loadBean();
	}
	
	public void loadShowActivities() {
		String allShowsCategId = AppData.getProperty("all_shows_activities_category_id");
		// With no configured category, no request is made and the fragment gets null at once, the
		// same result as a show with no matching child.
		if (allShowsCategId == null) {
			mFragment.onShowActivitiesLoaded(null);
		} else {
			new APCategoryLoader(new ActivitiesCategorySearchListener(),
					allShowsCategId, AppData.getProperty("accountId"),
					AppData.getProperty("broadcasterId")).loadBean();
		}
	}
	
	private void loadActivitiesCategory(String categId) {
		new APCategoryLoader(new ShowActivitiesListener(),
				categId, AppData.getProperty("accountId"),
				AppData.getProperty("broadcasterId")).loadBean();
	}
	
	public void loadScheduledPrograms(String fetchSize, boolean isOnlyAvaliable) {
		// The listener keeps this date so that every later page is asked for with the same
		// starting time as page 1.
		Date fromDate = new Date(System.currentTimeMillis());
		programsLoaderListener = new ScheduledProgramsListener(fromDate, fetchSize, isOnlyAvaliable);
		new APProgramsGuideLoader(programsLoaderListener,
				mShowId, AppData.getProperty("accountId"),
				1, fromDate, true).loadBean();
	}
	
	private class ShowContentListener implements AsyncTaskListener<APCategory> {

		@Override
		public void onTaskStart() {
		}

		@Override
		public void onTaskComplete(APCategory bean) {
			// && binds tighter than ||, so content is shown when either list is non-empty; for
			// example, zero children and 3 VOD items still passes.
			if (bean.getChildren() != null && bean.getChildren().size() > 0
					|| bean.getVod_items() != null && bean.getVod_items().size() > 0) {
				mFragment.onShowContentLoaded(bean);
			} else {
				// The isAdded check guards getActivity(), which has no activity to return while
				// the fragment is detached.
				if (mFragment.isAdded()) {
					mFragment.getActivity().finish();
				}
			}
		}

		@Override
		public void handleException(Exception exception) {
			if (mFragment.isAdded()) {
				mFragment.getActivity().finish();
			}
		}

	}
	
	private class ShowActivitiesListener implements AsyncTaskListener<APCategory> {

		@Override
		public void onTaskStart() {
		}

		@Override
		public void onTaskComplete(APCategory bean) {
			mFragment.onShowActivitiesLoaded(bean);
		}

		@Override
		public void handleException(Exception exception) {
			mFragment.onShowActivitiesLoaded(null);
		}

	}
	
	private class SubCategoryListener implements AsyncTaskListener<APCategory> {

		@Override
		public void onTaskStart() {
		}

		@Override
		public void onTaskComplete(APCategory bean) {
			mFragment.onSubCategoryLoaded(bean);
		}

		@Override
		public void handleException(Exception exception) {
			mFragment.onSubCategoryLoaded(null);
		}

	}
	
	private class ActivitiesCategorySearchListener implements AsyncTaskListener<APCategory> {

		@Override
		public void onTaskStart() {
		}

		@Override
		public void onTaskComplete(APCategory bean) {
			boolean found = false;
			// Null children are treated as an empty list, so the loop is skipped and the not-found
			// branch reports null.
			for (APCategory child : bean.getChildren() != null ? bean.getChildren() : new ArrayList<APCategory>()) {
				String uitag = child.getUi_tag();
				// Comparing from mShowId means a null ui tag simply fails to match; the first
				// matching child wins and the search stops.
				if (mShowId.equals(uitag)) {
					found = true;
					loadActivitiesCategory(child.getId());
					break;
				}
			}
			if (!found) {
				mFragment.onShowActivitiesLoaded(null);
			}
		}

		@Override
		public void handleException(Exception exception) {
			mFragment.onShowActivitiesLoaded(null);
		}

	}

	private class ScheduledProgramsListener implements AsyncTaskListener<APProgramsGuide> {

		/**
		 * Starts at 1 because loadScheduledPrograms already asks for page 1; the first increment
		 * makes the next request page 2.
		 */
		private int mPageNumber;
		private Date mFromDate;
		List<APProgram> mCompleteProgramsList;

		public ScheduledProgramsListener(Date fromDate, String fetchSize, boolean isOnlyAvaliable) {
			super();
			mFromDate = fromDate;
			mCompleteProgramsList = new ArrayList<APProgram>();
			mPageNumber = 1;
		}

		@Override
		public void onTaskStart() {
		}

		@Override
		public void onTaskComplete(APProgramsGuide bean) {
			List<APProgram> partialList = bean.getPrograms();
			// The listener passes itself to each new loader, so the list and page counter carry
			// across pages. For example, pages of 10, 10 and 0 programs lead to requests for pages
			// 2 and 3, and 20 programs are delivered.
			if (partialList.size() != 0) {
				mCompleteProgramsList.addAll(partialList);
				mPageNumber++;
				new APProgramsGuideLoader(this,
						mShowId, AppData.getProperty("accountId"),
						mPageNumber, mFromDate, true).loadBean();
			} else {
				mFragment.onScheduledProgramsLoaded(mCompleteProgramsList);
			}
		}

		@Override
		public void handleException(Exception exception) {
			// An error partway through still delivers the programs gathered so far, which may be
			// an empty list.
			mFragment.onScheduledProgramsLoaded(mCompleteProgramsList);
		}

	}
}
