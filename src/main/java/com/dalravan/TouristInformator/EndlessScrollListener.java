/*
 * Drives paging for four tab lists as the user scrolls toward their end. Each onScroll drops its
 * saved row count when the tab's singleton is back on page 1. When more rows arrive than last
 * counted, it moves that singleton's page on; when the visible window comes within
 * visibleThreshold rows of the end, it asks the singleton to fetch that page. The loading flag
 * switches between waiting for rows and waiting for scroll position, so each page is requested
 * once, and nothing runs while Globals reports offline.
 */
package com.dalravan.TouristInformator;

import android.widget.AbsListView;

public class EndlessScrollListener implements AbsListView.OnScrollListener {

	/**
	 * Number of rows still below the window that starts the next fetch; 4 unless the two-argument
	 * constructor sets it.
	 */
	private int visibleThreshold = 4;
	private int previousTotal = 0;
	/**
	 * Starts true so the first batch of rows is counted before any fetch is asked for.
	 */
	private boolean loading = true;
	/**
	 * Values 1 to 4 pick the four singletons below; the no-argument constructor leaves 0, which
	 * only tracks counts and never changes a page.
	 */
	private int tab_index;

	public EndlessScrollListener() {
	}
	
	EndlessScrollListener(int visibleThreshold, int TabIdx) {
		this.visibleThreshold = visibleThreshold;
		this.tab_index = TabIdx;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		if(TouristInformator.getInstance().GlobalVariable.isOffline())
			return;
		
		// Page 1 means the tab's list was restarted, so the old count is dropped; a shorter new
		// list could otherwise never exceed previousTotal.
		if (tab_index == 1
				&& com.dalravan.TouristInformator.Cazari.getInstance()
						.getAktPage() == 1)
			previousTotal = 0;
		if (tab_index == 2
				&& com.dalravan.TouristInformator.Restaurante.getInstance()
						.getAktPage() == 1)
			previousTotal = 0;
		if (tab_index == 3
				&& com.dalravan.TouristInformator.Shopuri.getInstance()
						.getAktPage() == 1)
			previousTotal = 0;
		if (tab_index == 4
				&& com.dalravan.TouristInformator.Atractii.getInstance()
						.getAktPage() == 1)
			previousTotal = 0;

		if (loading) {
			// Rows grew, so the last fetch has landed: the new total is recorded and the page
			// counter advances, so the next doRefresh asks for the following page.
			if (totalItemCount > previousTotal) {
				previousTotal = totalItemCount;
				if (tab_index == 1) {
					loading = false;
					com.dalravan.TouristInformator.Cazari.getInstance()
							.setAktPage(
									com.dalravan.TouristInformator.Cazari
											.getInstance().getAktPage() + 1);
				}
				if (tab_index == 2) {
					loading = false;
					com.dalravan.TouristInformator.Restaurante
							.getInstance().setAktPage(
									com.dalravan.TouristInformator.Restaurante
											.getInstance().getAktPage() + 1);
				}
				if (tab_index == 3) {
					loading = false;
					com.dalravan.TouristInformator.Shopuri.getInstance()
							.setAktPage(
									com.dalravan.TouristInformator.Shopuri
											.getInstance().getAktPage() + 1);
				}
				if (tab_index == 4) {
					loading = false;
					com.dalravan.TouristInformator.Atractii.getInstance()
							.setAktPage(
									com.dalravan.TouristInformator.Atractii
											.getInstance().getAktPage() + 1);
				}
			}
		}

		// With threshold 4, totalItemCount 20, visibleItemCount 8 and firstVisibleItem 8 give 12
		// <= 12, so the fetch starts; at firstVisibleItem 7 it is 12 <= 11 and waits.
		if (tab_index == 1
				&& !loading
				&& (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
			// Near the end of the list: load the next page
			com.dalravan.TouristInformator.Cazari.getInstance().doRefresh(
					com.dalravan.TouristInformator.Cazari.getInstance()
							.getAktPage());
			// Blocks a second request until the row count rises again.
			loading = true;
		}
		if (tab_index == 2
				&& !loading
				&& (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
			// Near the end of the list: load the next page
			com.dalravan.TouristInformator.Restaurante.getInstance()
					.doRefresh(
							com.dalravan.TouristInformator.Restaurante
									.getInstance().getAktPage());
			loading = true;
		}
		if (tab_index == 3
				&& !loading
				&& (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
			// Near the end of the list: load the next page
			com.dalravan.TouristInformator.Shopuri.getInstance()
					.doRefresh(
							com.dalravan.TouristInformator.Shopuri
									.getInstance().getAktPage());
			loading = true;
		}
		if (tab_index == 4
				&& !loading
				&& (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
			// Near the end of the list: load the next page
			com.dalravan.TouristInformator.Atractii.getInstance()
					.doRefresh(
							com.dalravan.TouristInformator.Atractii
									.getInstance().getAktPage());
			loading = true;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
