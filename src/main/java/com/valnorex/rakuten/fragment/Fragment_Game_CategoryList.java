/*
 * Shows one category tab of the prize list as a RecyclerView grid whose rows can be a banner,
 * section headers, a back-button header, prize cells and a more-button footer.
 * GameCategoryDataStruct holds the tab's services and rebuilds the visible list when the
 * sub-category, the global search query or the global current parent id changes; the adapter reads
 * counts, view types and items from it through CalcItemPosition. Tapping a booth cell enters a
 * game through the parent Fragment_Game, while tapping a non-booth cell saves the scroll position
 * and drills into its children, and onBackPressed walks back up. dataStruct must be set through
 * newInstance or setBundleData before onCreateView builds the grid, adapter and spinner.
 */
package com.valnorex.rakuten.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.valnorex.rakuten.Activity_Base;
import com.valnorex.rakuten.Activity_Main;
import com.valnorex.rakuten.JsonParse.BannerList;
import com.valnorex.rakuten.JsonParse.IdValue;
import com.valnorex.rakuten.JsonParse.MachineInfo;
import com.valnorex.rakuten.JsonParse.ResponsePrizeList;
import com.valnorex.rakuten.JsonParse.ServiceList;
import com.valnorex.rakuten.MyApplication;
import com.valnorex.rakuten.R;
import com.valnorex.rakuten.component.StyledTextView;
import com.valnorex.rakuten.customview.HeaderAd;
import com.valnorex.rakuten.global.MLString;
import com.valnorex.rakuten.helper.SocketHelper;
import com.valnorex.rakuten.utils.CalcItemPosition;
import com.valnorex.rakuten.utils.PrizeListScrollPosition;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.squareup.leakcanary.RefWatcher;

// カテゴリー別景品リスト
public class Fragment_Game_CategoryList extends Fragment_Base {
    /**
     * Read by the adapter, the span lookup, the spinner listener and both click handlers;
     * onCreateView builds nothing when it is still null.
     */
    private GameCategoryDataStruct dataStruct;
    public RecyclerView game_list;
    private SwipeRefreshLayout game_refresh_layout;
    private Adapter_GameList adapterGame;
    /**
     * Public so the cell click handlers and onBackPressed can read the first visible position and
     * jump back to a saved one.
     */
    public GridLayoutManager layoutManager;
    private RefWatcher refWatcher;
    private Spinner spinner_pickup;
    /**
     * Set only through setBundleData; onBackPressed and pollParentGame check it for null before
     * use.
     */
    private Fragment_Game parentFragment;
    /**
     * Spinner position last chosen by the user, which is also the index into
     * dataStruct.subCategoryArr because index 0 holds the inserted "all" entry.
     */
    private int pickupFilter;
    /**
     * Built in onCreateView before setLayout, because setLayout attaches it to the RecyclerView.
     */
    private VerticalSpaceItemDecoration itemDecorator;
    private View baseview;
    /**
     * Holds the first visible positions saved per tab and parent id when drilling into a non-booth
     * cell; onBackPressed removes and reads them.
     */
    private PrizeListScrollPosition scrollPosition;
    private Handler parentHandler;

    // アダプタークラス
    public class Adapter_GameList extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        // テキストのみのヘッダHolder
        public class RecyclerHeader extends RecyclerView.ViewHolder {
            /**
             * Header rows reuse the prize-cell view lookup only so the class has the same shape;
             * onBindViewHolder never reads this holder for header types.
             */
            ViewHolder holder;

            public RecyclerHeader(View view) {
                super(view);
                holder = new ViewHolder(view);
            }
        }

        // 広告付きヘッダHolder
        public class RecyclerHeaderAd extends RecyclerView.ViewHolder {
            public HeaderAd header_ad;

            /**
             * The banner list is handed over once, at creation, so a recycled banner holder keeps
             * the banners it was built with.
             */
            public RecyclerHeaderAd(View view, ArrayList<BannerList> banner_json) {
                super(view);
                // The cast needs the row view to be a HeaderAd, which holds because
                // onCreateViewHolder builds this holder only around a new HeaderAd.
                header_ad = (HeaderAd) view;
                header_ad.setInitData(globals, banner_json, Fragment_Game_CategoryList.this);
            }
        }

        // 景品Holder
        public class RecyclerViewHolder extends RecyclerView.ViewHolder {
            ViewHolder holder;

            public RecyclerViewHolder(View view) {
                super(view);
                holder = new ViewHolder(view);
            }

            /**
             * Loads service_image into the thumbnail through the activity; called from a posted
             * runnable so the ImageView has its final size first.
             */
            void displayPrizeImage(ServiceList service) {
                activity.displayImageForPrize(holder.row_game_thumb, service.service_image);
            }

            /**
             * Rebinds every part of a recycled prize cell, so each bind first restores visibility,
             * then decides badge text, colour, icons and click handling from the service and the
             * global play status, and hides the booth-only parts again for non-booth rows.
             */
            public void update(final ServiceList service, final MachineInfo info, int position) {
                // 孫コントロールで暴発しないようにpositionとidを入れとく
                holder.position = position;
                // position and id let the click handlers tell which bound row fired, even after
                // the cell is recycled for another service.
                holder.id = service.id;
                // These views are hidden for non-booth rows further down, so a recycled cell has
                // to show them again before the booth logic runs.
                holder.tvAllView.setVisibility(View.VISIBLE);
                holder.row_game_play_btn.setVisibility(View.VISIBLE);
                holder.layout_row_game_play_btn.setVisibility(View.VISIBLE);
                holder.row_game_type_badge.setVisibility(View.VISIBLE);
                holder.row_game_dispname_badge.setVisibility(View.VISIBLE);
                // Only the play_status 1 branch uses this price text; e.g. service_price 300
                // becomes "300" followed by the localized cp unit.
                String cp = Integer.toString(service.service_price);
                // サイズ確定後に画像を読み込む
                holder.row_game_thumb.post(() -> displayPrizeImage(service));
                holder.daiNo = service.getDaiNo();
                // Defaults to 0 when the service has no daiNo or the status lookup returns null,
                // so the branches below always compare a non-null value.
                Integer play_status = 0;
                if (service.getDaiNo() != null) {
                    play_status = MyApplication.getInstance().getPlayStatus().getPlayStatus(service.getDaiNo());
                    if (play_status == null) {
                        play_status = 0;
                    }
                }
                holder.playStatus = play_status;
                // Stored on the holder together with playStatus so the row keeps the state it was
                // drawn with.
                holder.marketStatus = Activity_Base.getMarketStatus();
                // Any market status other than 1 overrides the per-booth status, so every row gets
                // the checking label and maintenance colour whatever play_status says.
                if (Activity_Base.getMarketStatus() != 1) {
                    // 検品中状態
                    holder.row_game_play_btn.setText(MLString.localized("#game_status_checking"));
                    holder.layout_row_game_play_btn.setBackgroundColor(ContextCompat.getColor(activity, R.color.game_badge_mainte));
                } else {
                    // Status 0 shows Loading only for booths; for a non-booth row status 0 matches
                    // nothing here, and its play button is hidden further down anyway.
                    if ((play_status == 0) && Boolean.TRUE.equals(service.is_booth)) {
                        // statusが0番の場合、存在しないので「処理中」とする
                        holder.row_game_play_btn.setText("Loading");
                        holder.layout_row_game_play_btn.setBackgroundColor(ContextCompat.getColor(activity, R.color.game_badge_start));
                    } else if (play_status == 1) {
                        holder.row_game_play_btn.setText(cp + " " + MLString.localized("#game_cp_unit"));
                        holder.layout_row_game_play_btn.setBackgroundColor(ContextCompat.getColor(activity, R.color.game_badge_start));
                    } else if (play_status == 2) {
                        holder.row_game_play_btn.setText(MLString.localized("#game_status_playing"));
                        holder.layout_row_game_play_btn.setBackgroundColor(ContextCompat.getColor(activity, R.color.game_badge_waiting));
                    } else if (play_status == 3 || play_status == 5) {
                        holder.row_game_play_btn.setText(MLString.localized("#game_status_checking"));
                        holder.layout_row_game_play_btn.setBackgroundColor(ContextCompat.getColor(activity, R.color.game_badge_mainte));
                    } else if (play_status == 4 || play_status == 7) {
                        holder.row_game_play_btn.setText(MLString.localized("#service_full"));
                        holder.layout_row_game_play_btn.setBackgroundColor(Color.RED);
                    }
                }
                holder.row_gift_name.setText(service.service_title);
                // Booth rows share the listener from createPrizeItemClickLitener and carry their
                // service as the view tag, which that listener reads back with getTag.
                if (Boolean.TRUE.equals(service.is_booth)) {
                    activity.displayImage(holder.row_game_type_badge, service.playtype_icon);
                    holder.dai_name = service.daiName();
                    holder.row_game_dispname_badge.setText(service.daiName());
                    holder.row_game_layout.setOnClickListener(clickListener);
                    holder.row_game_layout.setTag(service);
                } else {
                    // Non-booth rows get their own listener that captures this service and holder,
                    // so the tap drills into service.id instead of entering a game.
                    holder.row_game_layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 先頭のpositionを取得しておく
                            int fvisibleId = layoutManager.findFirstCompletelyVisibleItemPosition();
                            if (fvisibleId < 0) {
                                // 見つかんなければpositionをとっとく
                                fvisibleId = holder.position;
                            }
                            if (fvisibleId < 0) {
                                fvisibleId = layoutManager.findFirstVisibleItemPosition();
                            }

                            // positionと親ID取得
                            String parentId = MyApplication.getInstance().getGlobalData().getCurrentParentId(dataStruct.TAB_INDEX);

                            // 保存する
                            scrollPosition.saveScrollPos(fvisibleId, dataStruct.TAB_INDEX, parentId);

                            // データ更新
                            dataStruct.changeMatomeParent(service.id);

                            // スクロールリセット、更新
                            layoutManager.scrollToPosition(0);
                            // A full refresh is needed because the item count, view types and
                            // header rows all change when the parent changes.
                            adapterGame.notifyDataSetChanged();
                        }
                    });
                }

                // Non-booth rows never show the point-only icon; booth rows show it only when
                // there is no positive ticket price and service_price is not zero, e.g.
                // price_ticket null and service_price 200 shows it, price_ticket 1 hides it.
                if (!Boolean.TRUE.equals(service.is_booth)) {
                    holder.iconPointOnly.setVisibility(View.INVISIBLE);  // マトメ時CP
                } else {
                    if ((service.price_ticket != null) && (service.price_ticket > 0)) {
                        holder.iconPointOnly.setVisibility(View.INVISIBLE);
                    } else if (((service.price_ticket == null) || (service.price_ticket == 0)) && (service.service_price == 0)) {
                        holder.iconPointOnly.setVisibility(View.INVISIBLE);
                    } else {
                        holder.iconPointOnly.setVisibility(View.VISIBLE);
                    }
                }

                // Hidden first so a recycled cell that last showed a campaign booth does not keep
                // its campaign icon.
                holder.campaingBoothTilte.setVisibility(View.INVISIBLE);
                if(service.campaign_booth != null){
                    holder.campaingBoothTilte.setVisibility(View.VISIBLE);
                    activity.displayImage(holder.campaingBoothTilte, service.campaign_booth.icon_image);
                }

                // アイコン画像のあるタグを取り出す
                ArrayList<String> tag_string_list = new ArrayList<>();
                // Only tags with a non-empty icon_image produce an icon; getTags must return a
                // list, since it is iterated directly.
                for (ServiceList.PickupTag tag : service.getTags()) {
                    if (TextUtils.isEmpty(tag.icon_image)) {
                        continue;
                    }
                    tag_string_list.add(tag.icon_image);
                }

                // 前にあったImageViewとアイコン画像を消す
                for(ImageView imageId: holder.tagIconList){
                    imageId.setVisibility(View.INVISIBLE);
                    holder.row_game_layout.removeView(imageId);
                }
                // A fresh list replaces the old one, so the next bind removes exactly the views
                // added in this one.
                holder.tagIconList = new ArrayList<>();

                // レイアウト
                ConstraintLayout.LayoutParams layout = (ConstraintLayout.LayoutParams) holder.tagIcon.getLayoutParams();
                // Every added icon is given a copy of the placeholder tagIcon's layout params, so all
                // of them take the placeholder's position in the row.
                for(String id: tag_string_list){
                    ImageView new_imageView = new ImageView(activity);
                    new_imageView.setScaleType(ImageView.ScaleType.FIT_START);
                    holder.tagIconList.add(new_imageView);
                    // The LayoutParams copy constructor keeps the placeholder's constraints, so
                    // each new icon is constrained like the placeholder.
                    holder.row_game_layout.addView(new_imageView, new ConstraintLayout.LayoutParams(layout));
                    new_imageView.setVisibility(View.VISIBLE);
                    activity.displayImage(new_imageView, id,null);
                }

                // setGroup switches the cell between the plain booth look and the framed group
                // look and records which one it is in isBooth.
                if(Boolean.TRUE.equals(service.is_booth)){
                    holder.tvAllView.setVisibility(View.INVISIBLE);
                    holder.setGroup(false);
                }else{
                    holder.tvAllView.setVisibility(View.VISIBLE);
                    holder.row_game_play_btn.setVisibility(View.INVISIBLE);
                    holder.layout_row_game_play_btn.setVisibility(View.INVISIBLE);
                    holder.row_game_type_badge.setVisibility(View.INVISIBLE);
                    holder.row_game_dispname_badge.setVisibility(View.INVISIBLE);
                    holder.setGroup(true);
                    String service_id = service.id;

                    // An empty service id never counts as playing; otherwise the row is marked
                    // playing when global playingMatomeId contains its id.
                    if(TextUtils.isEmpty(service_id) == false && MyApplication.getInstance().getGlobalData().playingMatomeId.contains(service_id)){
                        // Uses the all_view_shape_playing drawable with its matching text; the
                        // else branch restores the normal all_view_shape drawable and text, since
                        // recycled cells keep the last ones set.
                        holder.tvAllView.setBackground(ContextCompat.getDrawable(activity, R.drawable.all_view_shape_playing));
                        holder.tvAllView.setText("プレイ中");
                    }else{
                        holder.tvAllView.setBackground(ContextCompat.getDrawable(activity, R.drawable.all_view_shape));
                        holder.tvAllView.setText("すべて見る");
                    }
                }
            }
        }

        private LayoutInflater inflater;
        private View.OnClickListener clickListener; // 景品タップ時のリスナー
        /**
         * createErrorClickListener returns null, so this field stays null.
         */
        private View.OnClickListener errorClickListener;
        private GameCategoryDataStruct adapterDataStruct;

        /**
         * The data struct passed here is the one the adapter reads for counts, view types and
         * items, so it has to be the same object the fragment filters.
         */
        public Adapter_GameList(GameCategoryDataStruct dataStruct, LayoutInflater inflater, View.OnClickListener clickListener) {
            adapterDataStruct = dataStruct;
            this.inflater = inflater;
            // Shared by every booth cell and reading the service from each view's tag.
            this.clickListener = clickListener;  //prize touch event
            errorClickListener = createErrorClickListener();
        }

        // エラー用リスナーの生成(今のところ無し)
        private View.OnClickListener createErrorClickListener() {
            return null;
        }

        // 広告を追加する際のレイアウト調整
        void applyBannerLayout(final RecyclerView.ViewHolder holder) {
            RecyclerView.LayoutParams layout = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
            // The cast to double keeps the fraction, e.g. banner 640 by 100 gives 0.15625 instead
            // of an integer 0.
            double heightRatio = (double) globals.contents.banner_height / globals.contents.banner_width;
            // Orientation is judged from the fragment's base view size rather than from the
            // activity; e.g. 2000 by 1000 gives width 1000, height 156 + 100 = 256 and an x offset
            // of (2000 - 1000) / 2 = 500.
            if (baseview.getWidth() > baseview.getHeight()) {
                layout.width = baseview.getHeight();
                layout.height = (int) (baseview.getHeight() * heightRatio) + 100;    // 枠の分+100
                int leftSpan = (baseview.getWidth() - layout.width) / 2;
                // The row still spans the whole grid width, so setX moves the narrowed banner to
                // the centre.
                holder.itemView.setX(leftSpan);
            } else {
                // Portrait example: item width 1080 with ratio 0.15625 gives 168.75 + 45 = 213.75,
                // truncated to 213.
                layout.height = (int) (holder.itemView.getWidth() * heightRatio + 45);
            }
            holder.itemView.setLayoutParams(layout);
        }

        /**
         * Holds the cell height, 1.5 times the first measured cell width, and is reused for every
         * later cell.
         */
        private int itemViewWidth = 0;
        // 景品セルの高さを最初のセル幅の1.5倍に揃える
        void applyItemHeight(final RecyclerView.ViewHolder holder) {
            ViewGroup.LayoutParams layout = holder.itemView.getLayoutParams();
            // A cell measured at width 0 leaves this at 0, so the next cell tries again; e.g. a
            // first width of 300 fixes every cell at 450.
            if (itemViewWidth == 0) {
                itemViewWidth = (int) (holder.itemView.getWidth() * 1.5);
            }
            layout.height = itemViewWidth;
            holder.itemView.setLayoutParams(layout);
        }

        // アイテム数
        @Override
        public int getItemCount() {
            // Relies on the lists built by updateFilterItemList; setInit runs
            // selectMenuSubcategory through setPickupSpinnerData so they exist before the grid
            // lays out.
            return adapterDataStruct.getItemCount();
        }

        // ViewTypeの取得
        @Override
        public int getItemViewType(int position) {
            // The view type table is recalculated by itemPos.calc on every filter change, so it
            // always matches the current getItemCount.
            return adapterDataStruct.itemPos.getItemViewType(position);
        }

        // アイテム更新
        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            int viewType = getItemViewType(position);
            switch (viewType) {
                case GameCategoryDataStruct.VT_BANNER:
                    // バナーのサイズはレイアウト確定後に調整する
                    holder.itemView.post(() -> applyBannerLayout(holder));
                    // Forces a layout pass for the banner row; the posted applyBannerLayout then
                    // sets its final size.
                    holder.itemView.requestLayout();
                    holder.itemView.bringToFront();
                    break;

                case GameCategoryDataStruct.VT_PRIZE:
                    // getItem can return null, in which case the cell keeps whatever its previous
                    // bind left in it.
                    ServiceList service = adapterDataStruct.getItem(position);
                    if (service != null) {
                        ((RecyclerViewHolder) holder).update(service, adapterDataStruct.getGameInfo(service.service_code), position);
                    }
                    break;

                // These rows keep the title set in onCreateViewHolder, so binding has nothing to
                // update.
                case GameCategoryDataStruct.VT_HEADER_NEWPRIZE:
                case GameCategoryDataStruct.VT_HEADER_SPECIALPRIZE:
                case GameCategoryDataStruct.VT_FOOTER_MOREBUTTON:
                    break;

                case GameCategoryDataStruct.VT_HEADER_BACKBUTTON:
                    // The back header is rebound with the current title because the parent id can
                    // change while the same holder is reused.
                    String matomeTitle = adapterDataStruct.getMatomeTitle();
                    TextView tvMatome = holder.itemView.findViewById(R.id.tvMatomeTitle);
                    tvMatome.setText(matomeTitle);
                    break;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Stays null only on paths that return early; each handled view type assigns a holder
            // or returns one.
            RecyclerView.ViewHolder holder = null;
            View v;
            try {
                switch (viewType) {
                    case GameCategoryDataStruct.VT_BANNER:
                        // Banner rows are built in code from a new HeaderAd instead of an inflated
                        // layout, and receive all filtered banners at once.
                        return new RecyclerHeaderAd(new HeaderAd(activity), adapterDataStruct.bannerArr);
                    case GameCategoryDataStruct.VT_FOOTER_MOREBUTTON:
                        v = inflater.inflate(R.layout.prize_list_fotter, null);
                        ImageView button = (ImageView) v.findViewById(R.id.btPrizeMore);
                        activity.setMultiLangImage(button, "@btn_show_prizes_more");
                        holder = new RecyclerHeader(v);
                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The more button switches the parent fragment to the NEW_ITEM tab
                                // instead of expanding this list.
                                parentFragment.selectPage(Fragment_Game.TabIndex.NEW_ITEM.value);
                            }
                        });
                        break;
                    case GameCategoryDataStruct.VT_PRIZE:
                        v = inflater.inflate(R.layout.row_game, null);
                        RecyclerViewHolder prizeHolder = new RecyclerViewHolder(v);
                        holder = prizeHolder;
                        // レイアウト確定後に高さを調整する
                        prizeHolder.itemView.post(() -> applyItemHeight(prizeHolder));
                        break;
                    case GameCategoryDataStruct.VT_HEADER_NEWPRIZE:
                        v = inflater.inflate(R.layout.prize_list_header, null);
                        holder = new RecyclerHeader(v);
                        TextView title = (TextView) v.findViewById(R.id.tvTopTitle);
                        // The header title is fixed by view type, so it is set once here and never
                        // in onBindViewHolder.
                        title.setText(MLString.localized("#matome_title_new"));
                        break;
                    case GameCategoryDataStruct.VT_HEADER_SPECIALPRIZE:
                        v = inflater.inflate(R.layout.prize_list_header, null);
                        holder = new RecyclerHeader(v);
                        title = (TextView) v.findViewById(R.id.tvTopTitle);
                        title.setText(MLString.localized("#matome_title_special_feature"));
                        break;
                    case GameCategoryDataStruct.VT_HEADER_BACKBUTTON:
                        v = inflater.inflate(R.layout.prize_list_header_backbutton, null);
                        holder = new RecyclerHeader(v);
                        Button BackMatome = v.findViewById(R.id.btBackMatome);
                        BackMatome.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Calls the parent fragment's onBackPressed, not this fragment's,
                                // so the parent decides how the back step reaches this list.
                                parentFragment.onBackPressed();
                            }
                        });
                        String matomeTitle = adapterDataStruct.getMatomeTitle();
                        TextView tvMatome = v.findViewById(R.id.tvMatomeTitle);
                        tvMatome.setText(matomeTitle);
                        break;
                    default:
                        // Only the six view type constants of GameCategoryDataStruct are accepted;
                        // any other value from CalcItemPosition throws here.
                        throw new IllegalStateException("Unexpected value: " + viewType);
                }

            } catch (OutOfMemoryError oe) {
                // An OutOfMemoryError during inflation makes this method hand back null instead of
                // a holder.
                return null;
            }
            return holder;
        }

        // 画像のメモリキャッシュを解放する
        @Override
        public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
            // Clears Glide's whole memory cache each time any row is recycled, not only the images
            // of this holder.
            Glide glide = Glide.get(activity);
            glide.clearMemory();
        }
    }

    public class VerticalSpaceItemDecoration extends RecyclerView.ItemDecoration {

        /**
         * Whole pixels; the constructor truncates, e.g. density 2.75 times 8 gives 22.0 and so 22.
         */
        private final int spaceValue;

        public VerticalSpaceItemDecoration(float spacePx) {
            this.spaceValue = (int) spacePx;
        }

        // アイテム間にスペースを空ける
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // HeaderAd rows get no offset, so the banner keeps the size applyBannerLayout gives
            // it.
            if (view instanceof HeaderAd) {
                // banner以外適用
            } else {
                // Each side gets half the spacing, so two neighbouring cells end up a full
                // spaceValue apart, e.g. 11 + 11 = 22 pixels.
                outRect.bottom = spaceValue / 2;
                outRect.top = spaceValue / 2;
                outRect.left = spaceValue / 2;
                outRect.right = spaceValue / 2;
            }
        }
    }

    /**
     * Plain holder of the row_game views, shared by prize rows and header rows; it is an inner
     * class so setGroup can use globals and getContext.
     */
    public class ViewHolder {
        ImageView row_game_thumb;
        StyledTextView row_game_play_btn;
        ImageView layout_row_game_play_btn;
        StyledTextView row_gift_name;
        StyledTextView row_game_dispname_badge;
        ImageView row_game_type_badge;
        ViewGroup row_game_layout;
        String dai_name = "";
        /**
         * May be null for services without a daiNo; updateBundleData then finds no match for it in
         * the changed key set.
         */
        Integer daiNo;
        int playStatus;
        int marketStatus;
        /**
         * Starts true and is set by setGroup on every bind; updateBundleData always rebinds rows
         * where it is false.
         */
        boolean isBooth = true;
        ImageView iconPointOnly;
        ImageView campaingBoothTilte;
        ImageView tagIcon; // 配置用View
        ArrayList<ImageView> tagIconList; //実際に使う
        int position; // イベントが飛んだ時の呼び出し元判別用
        String id;    // イベントが飛んだ時の呼び出し元判別用
        TextView tvAllView;
        Guideline guideLineTop, guideLineLeft, guideLineRight;
        ImageView bgGroup;

        public ViewHolder(View v){
            layout_row_game_play_btn = (ImageView) v.findViewById(R.id.layout_row_game_play_btn);
            row_game_thumb = (ImageView) v.findViewById(R.id.row_game_thumb);
            row_game_play_btn = (StyledTextView) v.findViewById(R.id.row_game_play_btn);
            row_game_layout = (ViewGroup) v.findViewById(R.id.row_game_layout);
            row_game_dispname_badge = (StyledTextView) v.findViewById(R.id.row_game_dispname_badge);
            row_game_type_badge = (ImageView) v.findViewById(R.id.row_game_type_badge);
            row_gift_name = (StyledTextView) v.findViewById(R.id.row_gift_name);
            iconPointOnly = (ImageView) v.findViewById(R.id.iconPointOnly);
            campaingBoothTilte = (ImageView) v.findViewById(R.id.camping_booth_title);
            tagIcon = v.findViewById(R.id.imageTagIcon);
            tagIconList = new ArrayList<>();
            tvAllView = v.findViewById(R.id.bt_view_all);
            guideLineTop = v.findViewById(R.id.guidelineTop);
            guideLineLeft = v.findViewById(R.id.guidelineLeft);
            guideLineRight = v.findViewById(R.id.guidelineRight);
            bgGroup = v.findViewById(R.id.bgPrizeGroup);
            // -1 until the first bind, which the cell click handler can fall back to when no row
            // is completely visible.
            position = -1;
            id = "";
        }

        /**
         * flag true selects the group look; isBooth is stored inverted so callers can test for
         * booth rows directly.
         */
        public void setGroup(boolean flag){
            isBooth = !flag;
            if (flag){
                if (globals.methods.isTablet(getContext())){
                    // Guideline offsets are given in pixels, with one set of values for tablets
                    // and another for phones.
                    guideLineRight.setGuidelineEnd(15);
                    guideLineLeft.setGuidelineBegin(3);
                    guideLineTop.setGuidelineBegin(12);
                }else{
                    guideLineRight.setGuidelineEnd(21);
                    guideLineLeft.setGuidelineBegin(8);
                    guideLineTop.setGuidelineBegin(15);
                }

                bgGroup.setVisibility(View.VISIBLE);
                // Color.alpha(0) is 0, so the row background becomes fully transparent and the
                // bgGroup image shows through.
                row_game_layout.setBackgroundColor(Color.alpha(0));


            }else{
                // Booth rows reset every guideline to 0 and restore the white background, undoing
                // the group look on a recycled cell.
                guideLineRight.setGuidelineEnd(0);
                guideLineLeft.setGuidelineBegin(0);
                guideLineTop.setGuidelineBegin(0);
                bgGroup.setVisibility(View.INVISIBLE);
                row_game_layout.setBackgroundColor(Color.WHITE);
            }

        }
    }

    // カテゴリー毎の景品データ
    public static class GameCategoryDataStruct {
        /**
         * The adapter's create and bind switches handle exactly these six values; CalcItemPosition
         * decides which one each position gets.
         */
        public static final int VT_BANNER = 0;
        public static final int VT_PRIZE = 1;
        public static final int VT_HEADER_NEWPRIZE = 2;
        public static final int VT_HEADER_SPECIALPRIZE = 3;
        public static final int VT_HEADER_BACKBUTTON = 4;
        public static final int VT_FOOTER_MOREBUTTON = 5;
        /**
         * Fixed for the struct's lifetime and used as the key for the global parent id and for
         * saved scroll positions.
         */
        final Fragment_Game.TabIndex TAB_INDEX;
        public String name;
        ArrayList<MachineInfo> infoArr;
        ArrayList<IdValue> subCategoryArr;
        ArrayList<ServiceList> gameArr;
        ArrayList<BannerList> bannerArr;
        /**
         * Starts as the very same list as gameArr and is replaced by a new filtered list on every
         * updateFilterItemList call.
         */
        ArrayList<ServiceList> onFilterGameArr;
        /**
         * Null until createPrizeListForTOPCategory first runs; getItemCount reads its size, so a
         * filter pass must happen before the adapter counts items.
         */
        ArrayList<ServiceList> newPrizeListForTopPage;
        ArrayList<ServiceList> specialPrizeListForTopPage;
        /**
         * Only records whether any banner matched, e.g. three matching banners still give 1, and
         * the single banner row receives all of bannerArr.
         */
        int bannerCount = 0;
        CalcItemPosition itemPos = null;
        /**
         * Index into subCategoryArr; 0 means no filter, which holds once setPickupSpinnerData has
         * put the "all" entry at index 0.
         */
        int currentPickupFilter = 0;

        /**
         * Assignment order matters: pickupCleanUp reads TAB_INDEX and gameArr, and
         * BannerSubCategoryFilter reads subCategoryArr, so each is set before the call that needs
         * it.
         */
        public GameCategoryDataStruct(String n, ArrayList<MachineInfo> info, ArrayList<ServiceList> game, ArrayList<BannerList> banner, ArrayList<IdValue> subCategory, Fragment_Game.TabIndex tab_index) {
            name = n;
            infoArr = info;
            gameArr = game;
            TAB_INDEX = tab_index;
            subCategoryArr = pickupCleanUp(subCategory);
            // Banners whose banner_category contains name or one of its sub-categories are kept.
            // banner must not be null, because the loop iterates it directly.
            bannerArr = BannerSubCategoryFilter(banner);
            onFilterGameArr = gameArr;
            if (bannerArr != null) {
                // The filter always returns a list, possibly empty, and an empty list leaves
                // bannerCount at 0 so no banner row is laid out.
                bannerCount = bannerArr.size() > 0 ? 1 : 0;
            }
            itemPos = new CalcItemPosition();
        }

        // バナーを大カテゴリで絞り込む
        private ArrayList<BannerList> BannerSubCategoryFilter(ArrayList<BannerList> banners) {
            ArrayList<BannerList> result = new ArrayList<>();
            for (BannerList banner : banners) {
                // indexOf is a substring test, so name matches anywhere inside banner_category,
                // e.g. name "AB" matches a category "XABY".
                if (banner.banner_category.indexOf(name) >= 0) {
                    result.add(banner);
                } else if (subCategoryArr != null) {
                    for (IdValue subCategory : subCategoryArr) {
                        if (banner.banner_category.indexOf(subCategory.name) >= 0) {
                            result.add(banner);
                            // Stops at the first matching sub-category so one banner is added only
                            // once even when several sub-categories match it.
                            break;
                        }
                    }
                }
            }
            return result;
        }

        // 新景品と注目の特集リストを作る(TOPカテゴリーかつトップ)
        private void createPrizeListForTOPCategory(ArrayList<ServiceList> item) {
            // Both lists are rebuilt on every call and stay empty unless this is the TOP tab at
            // its top level.
            ArrayList<ServiceList> newPrizes = new ArrayList<>();
            ArrayList<ServiceList> specialPrizes = new ArrayList<>();
            // TOP and マトメトップの場合
            if (isTopPage() && isMatomeTop()) {
                for (ServiceList service : item) {
                    // 注目の特集
                    if (service.isNinniMatomePrize()) {
                        specialPrizes.add(service);
                    } else if (service.isNewPrize()) {
                        // Only the first nine new prizes in list order are kept; the special list
                        // has no limit.
                        if (newPrizes.size() < 9) {
                            // 9個だけ追加
                            newPrizes.add(service);
                        }
                    }
                }
            }
            newPrizeListForTopPage = newPrizes;
            specialPrizeListForTopPage = specialPrizes;
        }

        // 表示するアイテムをサービスリストからマトメIDで絞り込む
        private ArrayList<ServiceList> fillterdServiceListFromMatomeParent(ArrayList<ServiceList> serviceList, String parent_id) {
            ArrayList<ServiceList> result = new ArrayList<>();
            // An empty parent id selects top-level services, those with no parent_id; otherwise
            // only direct children whose parent_id equals it.
            if (TextUtils.isEmpty(parent_id)) {
                // 親Id無いものをセットする処理
                for (ServiceList service : serviceList) {
                    if (TextUtils.isEmpty(service.parent_id)) {
                        result.add(service);
                    }
                }
            } else {
                // IDに紐づく物をフィルター
                for (ServiceList service : serviceList) {
                    if (parent_id.equals(service.parent_id)) {
                        result.add(service);
                    }
                }
            }

            return result;
        }

        // 表示するアイテムをサービスリストから検索キーで絞り込む
        private ArrayList<ServiceList> fillterdServiceListFromSearchQuery(ArrayList<ServiceList> serviceList, ArrayList<String> queries) {
            if (queries.isEmpty()) {
                // An empty query list returns the input list itself, not a copy.
                return serviceList;
            }

            ArrayList<ServiceList> result = new ArrayList<>();
            for (ServiceList service : serviceList) {
                if (service.isHitSearchQuery(queries)) {
                    result.add(service);
                }
            }

            return result;
        }

        private boolean isMatomeTop() {
            // The top level is any state with an empty stored parent id for this tab.
            return TextUtils.isEmpty(MyApplication.getInstance().getGlobalData().getCurrentParentId(TAB_INDEX));
        }

        private boolean isTopPage() {
            return TAB_INDEX == Fragment_Game.TabIndex.TOP;
        }

        /**
         * Keeps only sub-categories that match at least one service, so the spinner offers no
         * empty choices; on TOP none survive and the spinner is hidden, on PRACTICE all survive.
         */
        private ArrayList<IdValue> pickupCleanUp(ArrayList<IdValue> subCategory) {
            ArrayList<IdValue> data = new ArrayList<>();
            if (subCategory != null) {
                for (int i = 0; i < subCategory.size(); i++) {
                    if (hasServiceItemInList(subCategory, i)) {
                        data.add(subCategory.get(i));
                    }
                }
            }
            return data;
        }

        private ServiceList serachServiceList(String dai_name) {
            // Returns the first service whose daiName equals dai_name, or null; dai_name must not
            // be null.
            for (ServiceList service : gameArr) {
                if (dai_name.equals(service.daiName())) {
                    return service;
                }
            }
            return null;
        }

        // 台以外と同じ台名のものを除く
        private ArrayList<ServiceList> uniqPrizeList(ArrayList<ServiceList> prizeList) {
            ArrayList<ServiceList> newPrizeList = new ArrayList<>();
            HashSet<String> daiNoSet = new HashSet<>();

            for (ServiceList service : prizeList) {
                String daiName = service.daiName();
                if (!Boolean.TRUE.equals(service.is_booth)) {
                    continue;
                }
                if (!daiNoSet.contains(daiName)) {
                    newPrizeList.add(service);
                    daiNoSet.add(daiName);
                }
            }

            return newPrizeList;
        }

        // サービスリストを絞り込む タブ毎に処理を変える
        private void updateFilterItemList() {
            // サブカテゴリーで絞り込む
            ArrayList<ServiceList> filterdServiceList = filterSubcategoryItemList(gameArr, currentPickupFilter);

            // 検索キーワードが指定されている場合フィルタリングする
            ArrayList<String> query_text_list = MyApplication.getInstance().getGlobalData().getSearchQueryTextList();
            // Only an active query narrows the list here; the query list is also checked again
            // below to choose how results are grouped.
            if (!query_text_list.isEmpty()) {
                filterdServiceList = fillterdServiceListFromSearchQuery(filterdServiceList, query_text_list);
            }

            // データが出揃ったので、チェック後表示するものを更新
            ArrayList<ServiceList> tmp = new ArrayList<>();
            // Read from global data so a parent chosen through changeMatomeParent is already
            // visible here.
            String parent_id = MyApplication.getInstance().getGlobalData().getCurrentParentId(TAB_INDEX);

            // The PRACTICE tab and any active search show a flat list of unique booths and ignore
            // the current parent id; other cases show one level of the parent tree.
            if (TAB_INDEX == Fragment_Game.TabIndex.PRACTICE) {
                tmp = uniqPrizeList(filterdServiceList);
            } else if (!query_text_list.isEmpty()) {
                tmp = uniqPrizeList(filterdServiceList);
            } else {
                tmp = fillterdServiceListFromMatomeParent(filterdServiceList, parent_id);
            }

            onFilterGameArr = tmp;

            // Built from the already filtered list, so the new and special sections follow the
            // same sub-category and query filters.
            createPrizeListForTOPCategory(onFilterGameArr);
            // Recomputes the position table from the tab, parent id, banner presence and new-prize
            // count, which getItemViewType and getItem then use.
            itemPos.calc(TAB_INDEX, parent_id, bannerCount > 0, newPrizeListForTopPage.size());
        }

        // ===== public セクション ==================================

        // マトメ表示する親を変える
        public void changeMatomeParent(String parent_id) {
            // The parent id is written to global data first because updateFilterItemList reads it
            // back from there.
            MyApplication.getInstance().getGlobalData().setCurrentParentId(TAB_INDEX, parent_id);
            updateFilterItemList();
        }

        // クエリが書き変わった時に呼び出す。各リストからテキスト情報のものを抜き出す
        public void changeQueryText() {
            // The query is read from global data, so the new text has to be stored there before
            // this is called.
            updateFilterItemList();
        }

        // 選択中のサブカテゴリーで絞り込む
        public ArrayList<ServiceList> filterSubcategoryItemList(ArrayList<ServiceList> serviceList, int currentPickupFilter) {
            // Position 0 is the inserted "all" entry, so no filtering is needed and the input list
            // is returned as is.
            if (currentPickupFilter == 0) {
                // フィルター不要（なにも選択されていない)
                return serviceList;
            }
            ArrayList<ServiceList> arr = new ArrayList<>();
            // The spinner position is used directly as an index, e.g. position 2 picks the second
            // real sub-category after the "all" entry.
            String id = subCategoryArr.get(currentPickupFilter).id;

            // タブ毎に処理するデータが違う
            switch (TAB_INDEX) {
                case PICKUP: // ピックアップ抜き出す処理
                    if (currentPickupFilter == 0) {
                        // フィルター不要（なにも選択されていない)
                        return serviceList;
                    }
                    for (ServiceList service : serviceList) {
                        ArrayList<ServiceList.PickupTag> tags = service.getTags();
                        for (ServiceList.PickupTag tag : tags) {
                            // ピックアップを抜き出す
                            if (tag.id.equals(id)) {
                                arr.add(service);
                            }
                        }
                    }
                    break;
                case GENRES:
                    for (ServiceList service : serviceList) {
                        // Genres, play types, characters and makers are each checked with contains
                        // against the selected sub-category id.
                        if (service.genre.contains(id)) {
                            arr.add(service);
                        }
                    }
                    break;
                case PLAY_TYPES:
                    for (ServiceList service : serviceList) {
                        if (service.playtype.contains(id)) {
                            arr.add(service);
                        }
                    }
                    break;
                case CHARACTERS:
                    for (ServiceList service : serviceList) {
                        if (service.character.contains(id)) {
                            arr.add(service);
                        }
                    }
                    break;

                case MAKERS:
                    for (ServiceList service : serviceList) {
                        if (service.maker.contains(id)) {
                            arr.add(service);
                        }
                    }
                    break;
                default:
                    // その他のタブは絞り込まない
                    arr = serviceList;
                    break;
            }
            return arr;
        }

        // 全てのサブカテゴリーを指した時の名前返す
        public String getDefaultPickup() {
            // Tabs without a listed case, such as TOP and PRACTICE, get an empty label.
            String hint = "";
            switch (TAB_INDEX) {
                case PICKUP:
                    hint = MLString.localized("#category_all_pickup");
                    break;
                case GENRES:
                    hint = MLString.localized("#category_all_genre");
                    break;
                case PLAY_TYPES:
                    hint = MLString.localized("#category_all_playtype");
                    break;
                case MAKERS:
                    hint = MLString.localized("#category_all_maker");
                    break;
                case CHARACTERS:
                    hint = MLString.localized("#category_all_character");
                    break;
            }
            return hint;
        }

        /**
         * Linear search for the first service with an equal service_code; returns null when none
         * matches, and every service_code must be non-null.
         */
        public ServiceList getGameBundle(String serviceCode) {
            for (ServiceList service : gameArr) {
                if (service.service_code.equals(serviceCode)) {
                    return service;
                }
            }
            return null;
        }

        /**
         * Returns null when no machine info matches, which enterGame treats as a reason not to
         * enter.
         */
        public MachineInfo getGameInfo(String serviceCode) {
            for (MachineInfo info : infoArr) {
                if (info.service_code.equals(serviceCode)) {
                    return info;
                }
            }
            return null;
        }

        // ユーザーに見せられるアイテムを返す
        public ServiceList getItem(int position) {
            // Maps a grid position to a service using the position table and the three lists from
            // the last filter pass; header, banner and footer positions have no service here.
            return itemPos.getItem(position, onFilterGameArr, newPrizeListForTopPage, specialPrizeListForTopPage);
        }

        // アイテムの数
        public int getItemCount() {
            // Total rows come from the new, special and filtered list sizes plus whatever rows the
            // position table adds.
            return itemPos.getItemCount(newPrizeListForTopPage.size(), specialPrizeListForTopPage.size(), onFilterGameArr.size());
        }

        // マトメページのタイトル
        public String getMatomeTitle() {
            // Returns the title of the service whose id is the current parent, or an empty string
            // at the top level or when no service has that id.
            String currentParentId = MyApplication.getInstance().getGlobalData().getCurrentParentId(TAB_INDEX);
            if (TextUtils.isEmpty(currentParentId)) {
                return "";
            } else {
                for (ServiceList service : gameArr) {
                    if (currentParentId.equals(service.id)) {
                        return service.service_title;
                    }
                }
            }
            return "";
        }

        // 今回のフィルターに該当する物かチェックする
        public boolean hasServiceItemInList(ArrayList<IdValue> subCategory, int index) {
            String id = subCategory.get(index).id;
            boolean has = false;

            switch (TAB_INDEX) {
                case TOP:
                    break;
                case PRACTICE:
                    // プラクティスは特例
                    return true;

                case PICKUP:
                    for (ServiceList service : gameArr) {
                        ArrayList<ServiceList.PickupTag> tags = service.getTags();
                        for (ServiceList.PickupTag tag : tags) {
                            if (tag.id.equals(id)) {
                                has = true;
                                return has;
                            }
                        }
                    }
                    break;
                case GENRES:
                    for (ServiceList service : gameArr) {
                        if (service.genre.contains(id)) {
                            has = true;
                            return has;
                        }
                    }
                    break;
                case PLAY_TYPES:
                    for (ServiceList service : gameArr) {
                        if (service.playtype.contains(id)) {
                            has = true;
                            return has;
                        }
                    }
                    break;
                case CHARACTERS:
                    for (ServiceList service : gameArr) {
                        if (service.character.contains(id)) {
                            has = true;
                            return has;
                        }
                    }
                    break;
                case MAKERS:
                    for (ServiceList service : gameArr) {
                        if (service.maker.contains(id)) {
                            has = true;
                            return has;
                        }
                    }
                    break;
            }
            return has;
        }

        // フィルター対象をセットする
        public boolean selectMenuSubcategory(int currentPickupFilter) {
            // Always rebuilds the filtered lists, even for an unchanged index, and reports only
            // whether the index changed, e.g. selecting 0 while already at 0 returns false.
            boolean update = this.currentPickupFilter != currentPickupFilter;
            this.currentPickupFilter = currentPickupFilter;
            updateFilterItemList();
            return update;
        }

        // データ更新
        public void updateData(ArrayList<MachineInfo> newInfo, ArrayList<ServiceList> newServiceList) {
            // Only swaps the source lists; the filtered list and position table keep the old data
            // until one of the public change methods runs updateFilterItemList.
            infoArr = newInfo;
            gameArr = newServiceList;
        }
    }

    // カスタムスピナー
    public static class CustomSpinnerArrayAdapter extends ArrayAdapter<IdValue> {
        /**
         * Holds the name text and check icon of both the collapsed spinner view and each dropdown
         * row.
         */
        public class PickupSpinnerViewHolder {
            public TextView pickupName;
            public ImageView icon_check;

            public PickupSpinnerViewHolder(View v) {
                pickupName = (TextView) v.findViewById(R.id.name);
                icon_check = (ImageView) v.findViewById(R.id.icon_check);
            }
        }

        /**
         * The holder of the collapsed spinner view last made by getView, so opening the dropdown
         * can switch its icon.
         */
        private PickupSpinnerViewHolder selectedHolder;
        private int mSelectedItem = 0;  // 選択項目

        /**
         * Called after a selection so dropdown rows redraw with the check mark on the new item.
         */
        public void select(int pos) {
            mSelectedItem = pos;        // 選択項目をセット
            notifyDataSetChanged();
        }

        public CustomSpinnerArrayAdapter(@NonNull Context context, int resource, @NonNull List<IdValue> objects) {
            super(context, resource, objects);
        }

        // ドロップダウンの選択肢
        @Override
        public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
            PickupSpinnerViewHolder holder;
            // Reuses the row view and its tagged holder when the spinner passes one back,
            // inflating only for new rows.
            if(convertView == null){
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.view_sub_pickup_dropdown, parent, false);
                holder = new PickupSpinnerViewHolder(convertView);
                convertView.setTag(holder);
            }else{
                holder = (PickupSpinnerViewHolder) convertView.getTag();
            }
            if (mSelectedItem == position) {
                holder.icon_check.setVisibility(View.VISIBLE);
            } else {
                holder.icon_check.setVisibility(View.INVISIBLE);
            }

            IdValue item = getItem(position);
            holder.pickupName.setText(item.name);
            if (selectedHolder != null) {
                // Rendering any dropdown row switches the collapsed view's icon to the close
                // image; getView sets it back to the open image.
                selectedHolder.icon_check.setImageResource(R.drawable.cm_btn_list_subcate_close);
            }
            return convertView;
        }

        // 選択した選択肢
        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            PickupSpinnerViewHolder holder;
            if(convertView == null){
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.view_sub_pickupitem, parent, false);
                holder = new PickupSpinnerViewHolder(convertView);
                convertView.setTag(holder);
            }else{
                holder = (PickupSpinnerViewHolder) convertView.getTag();
            }
            IdValue item = getItem(position);
            holder.pickupName.setText(item.name);
            holder.icon_check.setImageResource(R.drawable.cm_btn_list_subcate_open);

            // Remembers this holder so the next dropdown render can change its icon.
            selectedHolder = holder;
            return convertView;
        }
    }

    /**
     * Sets only dataStruct; the parent fragment and handler stay null until setBundleData is
     * called.
     */
    public static Fragment_Game_CategoryList newInstance(GameCategoryDataStruct d) {
        Fragment_Game_CategoryList fragment = new Fragment_Game_CategoryList();
        fragment.dataStruct = d;
        return fragment;
    }

    public GameCategoryDataStruct getGameCategoryDataStruct() {
        return dataStruct;
    }

    public SwipeRefreshLayout getRefreshLayout() {
        return game_refresh_layout;
    }

    @Override
    public boolean onBackPressed() {
        String currentParentId = MyApplication.getInstance().getGlobalData().getCurrentParentId(dataStruct.TAB_INDEX);
        // At the top level there is nothing to go back to, so false lets the caller handle the
        // back press.
        if (TextUtils.isEmpty(currentParentId)) {
            // マトメトップページなので処理しない
            return false;
        } else {
            String parentId = "";
            // 親Idを取るよ
            ResponsePrizeList rpl;
            // Without a parent fragment or response list, parentId stays empty and back goes
            // straight to the top level.
            if ((parentFragment != null) && ((rpl = parentFragment.responsePrizeList) != null)) {
                // responsePrizeList入ってれば見つかるはず...
                parentId = rpl.searchParentId(currentParentId);
            }

            // 今のマトメのスクロール位置を消す
            scrollPosition.removeScrollPos(dataStruct.TAB_INDEX, currentParentId);

            // データ更新
            dataStruct.changeMatomeParent(parentId);

            // The adapter is refreshed before scrolling so the restored position exists in the
            // rebuilt list.
            adapterGame.notifyDataSetChanged();

            // 親のスクロール位置を反映
            int pos = scrollPosition.getScrollPos(dataStruct.TAB_INDEX, parentId);
            layoutManager.scrollToPosition(pos);
        }
        // true tells the caller the back press moved up one level.
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent container; the returned view is attached by the fragment
        // framework.
        baseview = inflater.inflate(R.layout.fragment_game_category_list, null);
        activity.addTracker("景品リスト");

        // Without data the layout is returned empty, with no grid, adapter or spinner set up.
        if (dataStruct != null) {
            // Spacing is 8 scaled by screen density, e.g. density 3 gives 24 pixels between cells.
            itemDecorator = new VerticalSpaceItemDecoration(globals.methods.getDensity() * 8);
            setLayout();
            setInit();
        }

        // Safty and leak prevention code
        refWatcher = MyApplication.getRefWatcher(baseview.getContext());

        // Created after setInit; it is only used by the cell click handler and onBackPressed,
        // which run after this method returns.
        scrollPosition = new PrizeListScrollPosition();

        return baseview;
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        // Leak codes
        if (refWatcher != null) {
            // Drops the reference obtained in onCreateView when the fragment is destroyed.
            refWatcher = null;
        }
    }

    private void setLayout() {
        game_list = (RecyclerView) baseview.findViewById(R.id.game_list);
        if (game_list == null) {
            game_list = (RecyclerView) baseview.findViewById(R.id.game_list);
        }
        // RecyclerViewに対するレイアウト設定
        int spanCount = getTabletNumber();
        // The span count is fixed here from device type and orientation, so a different
        // orientation needs a new layout manager.
        layoutManager = new GridLayoutManager(getContext(), spanCount);
        layoutManager.setSpanCount(spanCount); //１列に横に置く個数
        // Non-prize rows are given the full span so banners, headers and the footer fill a whole
        // row.
        layoutManager.setSpanSizeLookup(createHasBannerSpanSize());
        game_list.setLayoutManager(layoutManager);
        game_list.addItemDecoration(itemDecorator);
        game_refresh_layout = (SwipeRefreshLayout) baseview.findViewById(R.id.game_refresh_layout);
        spinner_pickup = (Spinner) baseview.findViewById(R.id.spinner_pickup);
    }

    private int getTabletNumber() {
        if (globals.methods.isTablet(getContext())) {
            // Example: a tablet in landscape gets 6 columns, a phone in portrait gets 3.
            return activity.isLandscapeOrientation() ? 6 : 5; // タブレット横:6つ, 縦:5つ
        }
        return activity.isLandscapeOrientation() ? 5 : 3; // スマートフォン横:5つ, 縦:3つ
    }

    // 景品以外は1行全体を使う
    private GridLayoutManager.SpanSizeLookup createHasBannerSpanSize() {
        return new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Reads the live position table, so span sizes follow every filter change; e.g. on
                // a phone in portrait a prize takes 1 of 3 spans and a header takes all 3.
                if (dataStruct.itemPos.getItemViewType(position) == GameCategoryDataStruct.VT_PRIZE) {
                    return 1;
                } else {
                    return getTabletNumber();
                }
            }
        };
    }

    void pollParentGame() {
        if (parentFragment != null) {
            // Pull-to-refresh hands the refresh layout to the parent fragment's polling, so it can
            // end the refresh indicator.
            parentFragment.pollingGameList(game_refresh_layout);
        }
    }

    /**
     * Rebinds only the rows now on screen whose display can depend on changed play or market
     * status, instead of refreshing the whole list.
     */
    public void updateBundleData() {

        // 状態変化を取り込んだデータか
        Set<Integer> keys = MyApplication.getInstance().getPlayStatus().getChangedPlayStatus().keySet();
        int childCount = game_list.getChildCount();
        // On-screen rows are assumed to run in order from the first visible position, e.g. first
        // 12 with 9 children visits positions 12 to 20.
        int firstPosition = layoutManager.findFirstVisibleItemPosition();
        for (int i = 0; i < childCount; i++) {
            int pos = firstPosition + i;
            RecyclerView.ViewHolder holder = game_list.findViewHolderForLayoutPosition(pos);
            if (holder == null) {
                // どうしようも無い
                continue;
            }
            // prizeViewHolderのトコ以外参照できない
            if (holder instanceof Adapter_GameList.RecyclerViewHolder) {
                ViewHolder vh = ((Adapter_GameList.RecyclerViewHolder) holder).holder;
                // Booth rows are rebound when their daiNo is among the changed play statuses, or
                // when the market status changed, since it overrides every row's badge.
                // Group rows (isBooth false) are always rebound, because their "playing" label
                // depends on playingMatomeId rather than on play status.
                if (keys.contains(vh.daiNo) || (vh.isBooth == false) || MyApplication.getInstance().getPlayStatus().isChangeMarketStatus()) {
                    if (adapterGame != null) {
                        // A single-item change rebinds through update(); setInit turns off change
                        // animations so the rebind does not flash.
                        adapterGame.notifyItemChanged(pos);
                    }
                }
            }
        }
    }

    /**
     * Must run before onCreateView, since setInit builds the booth click listener from the parent
     * fragment passed here.
     */
    public void setBundleData(Handler h, GameCategoryDataStruct d, Fragment_Game f) {
        dataStruct = d;
        parentHandler = h;
        parentFragment = f;
    }

    /**
     * Entering is skipped when either argument is null or the parent fragment is in its cool time.
     */
    public void enterGame(ServiceList service, MachineInfo info) {
        if ((service == null) || (info == null)) {
            return;
        }

        if (parentFragment.isCoolTime()) {
            return;
        }

        parentFragment.enterGame(service, info);
    }

    /**
     * Only changes the data; the caller still has to refresh the adapter.
     */
    public void changeMatomeParent(String parent_id) {
        dataStruct.changeMatomeParent(parent_id);
    }

    public void setInit() {

        // リストのアイテムを表示する処理
        if (game_list != null) {
            // The listener captures the parent fragment and activity at this moment, so a later
            // setBundleData does not change the fragment it calls.
            adapterGame = new Adapter_GameList(dataStruct, activity.getLayoutInflater(), createPrizeItemClickLitener(parentFragment, activity));
            adapterGame.setHasStableIds(false);
            game_list.setAdapter(adapterGame);
            // A zero change duration plus disabled change animations make notifyItemChanged redraw
            // the badge without a crossfade.
            game_list.getItemAnimator().setChangeDuration(0);
            // The RecyclerView's own size does not depend on its contents, so item changes need no
            // full relayout of it.
            game_list.setHasFixedSize(true);
            RecyclerView.ItemAnimator anime = game_list.getItemAnimator();
            if(anime instanceof SimpleItemAnimator){
                ((SimpleItemAnimator) anime).setSupportsChangeAnimations(false);
            }
        }

        if (game_refresh_layout != null) {
            // Swiping down to refresh runs pollParentGame.
            game_refresh_layout.setOnRefreshListener(this::pollParentGame);
        }

        // サブカテゴリーのスピナー設定
        setPickupSpinnerData(dataStruct.subCategoryArr);
    }

    public void setPickupSpinnerData(ArrayList<IdValue> arr) {
        // Resets the filter to "all" and runs the first filter pass, which builds the lists that
        // getItemCount needs before the grid lays out.
        dataStruct.selectMenuSubcategory(0);
        if ((arr == null) || (arr.size() == 0)) {
            // An empty sub-category list, as on TOP, removes the spinner from the layout entirely.
            spinner_pickup.setVisibility(View.GONE);
        } else {
            // 先頭に全選択用の項目を追加
            IdValue nullData = new IdValue("-1", dataStruct.getDefaultPickup());
            // arr is the same list object as dataStruct.subCategoryArr, so this insert shifts
            // every sub-category up by one. Spinner position n then equals subCategoryArr index n,
            // which filterSubcategoryItemList relies on. Index 0 always means "all"; a rebuilt
            // view finds it there already and does not insert it again.
            if (!"-1".equals(arr.get(0).id)) arr.add(0, nullData);

            // The spinner's positions are the list's indices, which keeps spinner position equal
            // to the subCategoryArr index used by the filter.
            CustomSpinnerArrayAdapter adapter = new CustomSpinnerArrayAdapter(activity, R.layout.view_sub_pickupitem, arr);
            spinner_pickup.setAdapter(adapter);
            spinner_pickup.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // The spinner also reports its initial position 0 after setAdapter; since the
                    // filter is already 0 that call only refreshes the adapter.
                    pickupFilter = position;
                    // When the choice changed, the search text and stored parent id are cleared
                    // and the list is filtered again, so a new sub-category starts unsearched at
                    // the top level.
                    boolean update = dataStruct.selectMenuSubcategory(pickupFilter);
                    if (update) {
                        SearchView mSearchView = activity.findViewById(R.id.search);
                        if (mSearchView != null) {
                            mSearchView.setQuery("", true);
                            mSearchView.clearFocus();
                            // The global query is cleared too, because changeQueryText reads the
                            // query from global data rather than from the search view.
                            MyApplication.getInstance().getGlobalData().setQueryText("");
                        }
                        MyApplication.getInstance().getGlobalData().clearCurrentParentId();
                        // Runs a second filter pass with the cleared query and parent id; the pass
                        // inside selectMenuSubcategory still used the old ones.
                        dataStruct.changeQueryText();
                    }
                    // Refreshes the grid after every selection, whether or not the filter changed.
                    adapterGame.notifyDataSetChanged();
                    adapter.select(position);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }
    }

    public void updateFillterdCondtionData() {
        // Only refreshes the adapter; the data must already have been refiltered through one of
        // the data struct's change methods.
        adapterGame.notifyDataSetChanged();
    }

    // 景品リストタップ時のリスナー
    private View.OnClickListener createPrizeItemClickLitener(Fragment_Game parent, Activity_Base activity) {
        return (v) -> {
            ServiceList serviceList;
            MachineInfo machine;
            // Taps do nothing unless the market status is 1, matching the checking badge that
            // update() shows for every other status.
            if (Activity_Base.getMarketStatus() != 1) {
                // 市場チェックなど
                return;
            }

            // Taps during the parent fragment's cool time are ignored, which stops a second entry
            // before the first finishes.
            if (parent.isCoolTime()){
                return;
            }

            // A tap is also ignored while the socket helper reports an open socket.
            if (!SocketHelper.getInstance(activity).isSocketClosed()) {
                return;
            }

            // Only booth cells reach this listener, and update() stores their service as the view
            // tag.
            serviceList = (ServiceList) v.getTag();

            // キャンペーン中のところ
            MyApplication.getInstance().getGlobalData().setIsCampaingBoothWithPoint(false);
            if(serviceList.campaign_booth != null){
                // A campaign booth that cannot be played only opens the campaign alert and returns
                // before the cool time is set.
                if(!serviceList.campaign_booth.can_play){
                    // playできなかったらアラートダイアログ表示だけする
                    String link = serviceList.campaign_booth.info_url;
                    String title = serviceList.campaign_booth.title;
                    ((Activity_Main)getContext()).OpenCampaingAlertDialog(link, title);
                    return;
                }else if(serviceList.campaign_booth.use_campaign_point > 0){
                    // キャンペーンポイントでプレイ
                    MyApplication.getInstance().getGlobalData().setIsCampaingBoothWithPoint(true);
                    // The campaign point string must parse as an integer; a non-numeric value
                    // throws NumberFormatException here.
                    globals.prefs.setUserCP(Integer.parseInt(serviceList.campaign_booth.point));
                }
            }

            // すでにsocketに繋がっているなら閉じる
            if (!SocketHelper.getInstance(activity).isSocketClosed()) {
                SocketHelper.getInstance(activity).closeSocket();
            }

            // 連続入店出来ないようにする
            parent.setCoolTime(true);

            // Looks up machine info by service_code and may pass null on to the parent fragment's
            // enterGame.
            machine = dataStruct.getGameInfo(serviceList.service_code);

            // 入店
            parent.enterGame(serviceList, machine);
        };
    }

}
