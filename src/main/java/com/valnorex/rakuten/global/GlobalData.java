/*
 * In-memory state shared between screens: login and payment flags, a consecutive-game counter, the
 * search query, per-tab parent IDs and a first-purchase-check flag. Nothing here is persisted, and
 * each new instance starts from the field defaults. Every value is read and written through plain
 * accessors, and the parent-ID map is created lazily.
 */
package com.valnorex.rakuten.global;

import android.net.Uri;

import com.valnorex.rakuten.fragment.Fragment_Game;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 *
 * Activty間等で共有するデータを管理する
 *
 *
 */

public class GlobalData {

	/**
	 * Starts at 0; countUp adds one per call, while reset sets it to 1.
	 */
	private int g_gameNun = 0;		//連続ゲーム回数を表す
	boolean enableRequestReiew = false;//クチレビ送信要求フラグ
	private boolean isCampaingBoothWithPoint = false;// CP残高をAPIから取得しない場合

	// 検索クエリ
	private String queryText = "";

	/*
	 * アプリ内で保持する変数
	 */
	public Set<String> playingMatomeId = new HashSet<>();

	private boolean _isLogin = false;
	private boolean _isDonePay = false;
	private Uri wakeupUli = null;

	// 初回消費課金済み確認フラグ
	private boolean isFirstCheckPurchase = false;

	// タブ毎のparentId記録
	private HashMap<Fragment_Game.TabIndex, String> currentParentIdList;

	public GlobalData() {
	}

	public void setWakeupUli(Uri wakeupUli) {
		this.wakeupUli = wakeupUli;
	}
	public Uri getWakeupUli() {
		return wakeupUli;
	}

	public void setLogin(boolean isLogin) {
		this._isLogin = isLogin;
	}
	public boolean isLogin() {
		return _isLogin;
	}

	public void setIsCampaingBoothWithPoint(boolean set){
		isCampaingBoothWithPoint = set;
	}
	public boolean getIsCampaingBoothWithPoint(){
		return isCampaingBoothWithPoint;
	}

	public void setIsDonePay(boolean isDonePay){
		_isDonePay = isDonePay;
	}
	public boolean isDonePay(){
		return _isDonePay;
	}

	/**
	 * クチレビ送信要求
	 */
	public void setEnableRequestReiew( boolean b ){
		this.enableRequestReiew = b;
	}
	public boolean isEnableRequestReiew(){
		return enableRequestReiew;
	}

	/**
	 * タブ毎のparentId記録
	 */
	public void setCurrentParentId(Fragment_Game.TabIndex kind, String parentId){

		// The map is created on first use, so set and get both work before any call to
		// clearCurrentParentId.
		if(currentParentIdList == null){
			currentParentIdList = new HashMap<>();
		}
		currentParentIdList.put(kind, parentId);
	}
	public String getCurrentParentId(Fragment_Game.TabIndex kind){

		String ret = null;
		if(currentParentIdList == null){
			currentParentIdList = new HashMap<>();
		}
		// Returns null both for a tab with no recorded ID and for a tab whose stored ID is null.
		if(currentParentIdList.containsKey(kind)){
			ret = currentParentIdList.get(kind);
		}
		return ret;
	}
	public void clearCurrentParentId(){
		currentParentIdList = new HashMap<>();
	}

	public void countUpConsecutiveGamesNum(){
		g_gameNun++;
	}
	public int getConsecutiveGamesNum(){
		return g_gameNun;
	}

	public void resetConsecutiveGamesNum() {
		g_gameNun = 1;
	}

	public void setQueryText(String s) {
		queryText = s;
	}

	public ArrayList<String> getSearchQueryTextList() {
		// A null or empty query gives an empty list.
		if(queryText==null || queryText.isEmpty())return new ArrayList<>();

		// Full-width spaces (U+3000) become ASCII spaces, and the text is trimmed before splitting
		// on whitespace runs, so leading separators yield no empty first word. Example: two
		// spaces, "cat", a full-width space, "dog" gives [cat, dog]. A query made only of spaces
		// trims to "" and yields one empty word.
		String s = queryText.replaceAll("\u3000+", " ").trim();
		String[] words = s.split("[\\s]+");
		return new ArrayList<>(Arrays.asList(words));
	}
	/** 初回決済済み確認 */
	public boolean isFirstCheckPurchase() {
		return isFirstCheckPurchase;
	}
	/**
	 * One-way: nothing in this class clears the flag again.
	 */
	public void setFirstCheckPurchase() {
		this.isFirstCheckPurchase = true;
	}
}
