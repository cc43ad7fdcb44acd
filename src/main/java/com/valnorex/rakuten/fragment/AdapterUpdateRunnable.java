package com.valnorex.rakuten.fragment;

import androidx.recyclerview.widget.k1_2;

/**
 * Kind 0 runs adjustBannerLayout, any other kind runs fixItemHeight, both on the adapter and
 * holder given at construction.
 */
public final class AdapterUpdateRunnable implements Runnable {

	public AdapterUpdateRunnable(Fragment_Game_CategoryList.Adapter_GameList adapter, k1_2 holder, int kind) {
		this.adapter = adapter;
		this.holder = holder;
		this.kind = kind;
	}

	@Override
	public final void run() {
		switch (this.kind) {
			case 0: {
				Fragment_Game_CategoryList.Adapter_GameList.adjustBannerLayout(this.adapter, this.holder);
			} break;
			default: {
				Fragment_Game_CategoryList.Adapter_GameList.fixItemHeight(this.adapter, this.holder);
			} break;
		}
	}

	public final int kind;

	public final Fragment_Game_CategoryList.Adapter_GameList adapter;

	public final k1_2 holder;
}
