/*
 * Shows a swipeable banner strip above a game category list and advances it automatically.
 * setInitData hides the view when there are no banners. Otherwise it puts an Adapter_Banner into
 * the ViewPager, links the dot indicator and starts a Handler loop that moves one page forward
 * every few seconds. The loop stops when the view leaves the window and restarts when it comes
 * back. Each page sizes its image from the fragment's game_list and the banner ratio in globals,
 * and a tap opens either a game or a web page. setInitData must run before pages are built,
 * because pages read the fragment and globals it stores.
 */
package com.valnorex.rakuten.customview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.valnorex.rakuten.Activity_Web;
import com.valnorex.rakuten.JsonParse.BannerList;
import com.valnorex.rakuten.JsonParse.MachineInfo;
import com.valnorex.rakuten.JsonParse.ServiceList;
import com.valnorex.rakuten.R;
import com.valnorex.rakuten.fragment.Fragment_Game_CategoryList;
import com.valnorex.rakuten.global.Globals;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

public class HeaderAd extends RelativeLayout {
	
    private Context context;
    private CirclePageIndicator ad_pager_indicator;
    private ViewPager ad_pager;
    private Adapter_Banner adapterAd;
    private Fragment_Game_CategoryList fragment;
    private Globals globals;
    /**
     * Pixel width added to image URLs as "&w=". It is measured once from a banner view and shared
     * by all later pages, and stays 0 until a measured width is positive.
     */
    private int image_width = 0;
	
	public HeaderAd(Context context) {
        this(context, null);
    }

    public HeaderAd(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HeaderAd(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setInitLayout(context);
    }
    
    private void setInitLayout(Context context) {
    	this.context = context;
    	
    	View view = LayoutInflater.from(context).inflate(R.layout.header_ad, this, true);
    	
    	ad_pager = (ViewPager)view.findViewById(R.id.ad_pager);
    	ad_pager_indicator = (CirclePageIndicator)view.findViewById(R.id.ad_pager_indicator);
    }
    
    /**
     * fragment and globals are stored first because every page built by the adapter reads both.
     */
    public void setInitData(Globals globals, ArrayList<BannerList> arr_banner, Fragment_Game_CategoryList fragment) {
    	this.fragment = fragment;
    	this.globals = globals;
    	
    	if (arr_banner == null || arr_banner.size() == 0) {
    		setVisibility(View.GONE);
    	}
    	else {
    		adapterAd = new Adapter_Banner(arr_banner);
    		ad_pager.setAdapter(adapterAd);
    		// The gap between pages is 10 dp in pixels; for example, density 3.0 gives 30 px.
    		ad_pager.setPageMargin((int)(globals.methods.getDensity() * 10));
    		// The dots only make sense with at least two banners to move between.
    		ad_pager_indicator.setVisibility(adapterAd.getCount() > 1 ? View.VISIBLE : View.GONE);
    		ad_pager_indicator.setViewPager(ad_pager);
    		ad_pager_indicator.bringToFront();
    		if (adapterAd.getCount() > 0) setVisibility(View.VISIBLE);
    		// The first advance comes after 3.5 s, and the handler queues the later ones at 5 s
    		// intervals.
    		handler.sendEmptyMessageDelayed(500, 3500);
    	}
    }
    
    /**
     * Message 500 drives the auto-advance loop while the header is on screen. Each delivery queues
     * the next one.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 500 :
				showNextPage();
				handler.sendEmptyMessageDelayed(500, 5000);
				break;
			}
		}
    };
    
    // 画面から外れたら自動送りを止め、戻ったら再開する(閉じた画面を保持し続けないように)
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The hasMessages check stops a second parallel loop when setInitData already queued a
        // message before attach; a null adapterAd means there were no banners, so there is nothing
        // to scroll.
        if (adapterAd != null && !handler.hasMessages(500)) handler.sendEmptyMessageDelayed(500, 5000);
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeMessages(500);
        super.onDetachedFromWindow();
    }

    /**
     * Wraps past the last page with an animated scroll; with 3 banners the order is 0, 1, 2, 0.
     * Relies on adapterAd having been set by setInitData.
     */
    public void showNextPage() {
    	if (adapterAd.getCount() == 0)
    		ad_pager.setCurrentItem(0, true);
    	else
    		ad_pager.setCurrentItem((ad_pager.getCurrentItem() + 1) % adapterAd.getCount(), true);
    }
	
	/**
	 * Builds one ImageView page per banner. The count is taken once in the constructor, so later
	 * changes to the list do not change getCount.
	 */
	public class Adapter_Banner extends PagerAdapter {
		
		private ArrayList<BannerList> bannerArr;
		private int bannerCount;
		
		public Adapter_Banner(ArrayList<BannerList> bannerArr) {
			this.bannerArr = bannerArr;
			bannerCount = bannerArr.size();
		}
		
		@Override
		public int getCount() {
			return bannerCount;
		}
		
		@Override
		public boolean isViewFromObject(View v, Object obj) {			
			return v == obj;
		}
		
		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager treat every page as changed on notifyDataSetChanged,
			// so pages are rebuilt rather than reused.
			return POSITION_NONE;
		}
		
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}
		
		@Override
		public Object instantiateItem(View container, int position) {
			
			// The banner object is captured so the posted sizing code can edit its img_url.
			final BannerList bannerItem = bannerArr.get(position);
			
			ImageView img_banner = (ImageView) LayoutInflater.from(context).inflate(R.layout.view_header_ad_imageview, null);

			// Sizing is posted so that it runs after game_list has been laid out and reports a
			// real width and height.
			fragment.game_list.post(() -> {
				  int width = fragment.game_list.getWidth();
				  int height = fragment.game_list.getHeight();
				  
				  int banner_height = globals.contents.banner_height;
				  int banner_width = globals.contents.banner_width;
				  
				  // Height per unit of width; for example, a 640x200 banner gives 0.3125, and a
				  // 1080 px wide list gets a 337 px tall image.
				  double ratio = (double) banner_height / (double) banner_width;
				  
				  ViewGroup.LayoutParams params = img_banner.getLayoutParams();
				  // In landscape only the width changes, set to the list's height; the height
				  // keeps its layout value.
				  if (width > height) {
					  params.width = fragment.game_list.getHeight();
				  }
				  else {
					  params.width = fragment.game_list.getWidth();
					  params.height = (int)((double)fragment.game_list.getWidth() * ratio);
				  }
				  img_banner.setLayoutParams(params);
				  
				  // URLs that already hold "w=" are left alone. The append edits the banner object
				  // itself, so a rebuilt page sees "w=" and does not append again. If the view's
				  // width is still 0, nothing is added and a later page tries again.
				  if (!bannerItem.img_url.contains("w=")) {
					  if (image_width == 0) image_width = img_banner.getWidth();
					  if (image_width > 0) bannerItem.img_url += "&w=" + image_width;
				  }
				  
				  fragment.activity.displayImage(img_banner, bannerItem.img_url);
			});
			// The position is stored under the view's own id so the click handler can find its
			// banner.
			img_banner.setTag(img_banner.getId(), position);
			img_banner.setOnClickListener(v -> {
	    		int index = (int)v.getTag(v.getId());
	    		
	    		BannerList item = bannerArr.get(index);
	    		String url = item.banner_url;
	    		String title = item.banner_title;

	    		// A banner without a URL acts as a game shortcut. When product_idx > 0 and both
	    		// the bundle and the game info exist for service_code, the game is entered;
	    		// otherwise the tap does nothing.
	    		if (TextUtils.isEmpty(url)) {
	    			if (item.product_idx > 0) {
	    				ServiceList bundle = fragment.getGameCategoryDataStruct().getGameBundle(item.service_code);
	    				MachineInfo gameInfo = fragment.getGameCategoryDataStruct().getGameInfo(item.service_code);
	    				if (bundle != null && gameInfo != null)
	    					fragment.enterGame(bundle, gameInfo);
	    			}
	    			return;
	    		}

	    		// A missing title falls back to the literal "title", which the in-app page uses
	    		// for both title arguments.
	    		if (TextUtils.isEmpty(title)) title = "title";
	    		String complete_url = Activity_Web.createWebViewURL(context, url);
	    		
	    		// When link_blank > 0, ACTION_VIEW hands the URL to an outside app. NEW_TASK is
	    		// needed because the start comes from the application context, which has no task
	    		// of its own.
	    		if (item.link_blank != null && item.link_blank > 0) {
	    			// open browser
    				Uri uri = Uri.parse(complete_url);
    				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
    				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

    				context.getApplicationContext().startActivity(intent);
	    		}
	    		else {
	    			Intent intent = Activity_Web.createCallIntent(context, complete_url, title, title);
	    			context.startActivity(intent);
	    		}
	    	});
			((ViewPager) container).addView(img_banner, 0);
			return img_banner;
		}

	}
}
