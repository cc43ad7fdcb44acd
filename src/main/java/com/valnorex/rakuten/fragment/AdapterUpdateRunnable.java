package com.valnorex.rakuten.fragment;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Kind 0 runs applyBannerLayout, any other kind runs applyItemHeight, both on the adapter and
 * holder given at construction.
 */
public final class AdapterUpdateRunnable implements Runnable {

	public AdapterUpdateRunnable(Fragment_Game_CategoryList.Adapter_GameList adapter, RecyclerView.ViewHolder holder, int kind) {
		this.adapter = adapter;
		this.holder = holder;
		this.kind = kind;
	}

	@Override
	public final void run() {
		switch (this.kind) {
			case 0: {
				this.adapter.applyBannerLayout(this.holder);
			} break;
			default: {
				this.adapter.applyItemHeight(this.holder);
			} break;
		}
	}

	public final int kind;

	public final Fragment_Game_CategoryList.Adapter_GameList adapter;

	public final RecyclerView.ViewHolder holder;
}
