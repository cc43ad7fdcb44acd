package com.valnorex.rakuten.fragment;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.valnorex.rakuten.Activity_Base;
import com.valnorex.rakuten.global.Globals;

/**
 * Base of the lobby pages (web tabs, prize list, category pages).
 * activity and globals are set in onAttach, so they are ready before onCreateView.
 * Activity_Main calls onResumeFragment / onPauseFragment when the footer changes the page, and
 * onBackPressed before handling Back itself.
 */
public class Fragment_Base extends Fragment {

	public Activity_Base activity;
	public Globals globals;

	/** Set by a page whose onResumeFragment came before its view existed; replayed after the view is built. */
	protected boolean needOnResume = false;

	@Override
	public void onAttach(@NonNull Context context) {
		super.onAttach(context);
		if (context instanceof Activity_Base) {
			activity = (Activity_Base) context;
		}
		globals = Globals.getInstance(context);
	}

	/**
	 * The page became the shown page. Subclasses call super first; a pending resume is done now.
	 */
	public void onResumeFragment() {
		needOnResume = false;
	}

	/**
	 * The page is being left; a resume still pending for it is dropped.
	 */
	public void onPauseFragment() {
		needOnResume = false;
	}

	/**
	 * @return true when the page consumed Back (web history, leaving a group). Default: not consumed.
	 */
	public boolean onBackPressed() {
		return false;
	}
}
