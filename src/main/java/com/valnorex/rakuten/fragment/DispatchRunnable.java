/*
 * Defers one of two calls chosen by kind. Kind 0 casts target to Fragment_Game and passes arg to
 * getGameList as its SwipeRefreshLayout. Any other kind casts target to a list holder and shows
 * arg, a ServiceList, as its prize image.
 */
package com.valnorex.rakuten.fragment;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.valnorex.rakuten.JsonParse.ServiceList;

public final class DispatchRunnable implements Runnable {

	public DispatchRunnable(int kind, Object target, Object arg) {

		this.target = target;
		this.kind = kind;
		this.arg = arg;
	}

	@Override
	public final void run() {
		switch (this.kind) {
			case 0: {
				((Fragment_Game) target).getGameList((SwipeRefreshLayout) this.arg);
			} break;
			default: {
				((Fragment_Game_CategoryList.Adapter_GameList.RecyclerViewHolder) target).displayPrizeImage(
						(ServiceList) arg);
			} break;
		}
	}

	public final int kind;

	/**
	 * target and arg must match the types that kind selects, or run throws ClassCastException.
	 */
	public final Object target;

	public final Object arg;
}
