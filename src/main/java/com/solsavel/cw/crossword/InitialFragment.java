/*
 * A screen that lists crossword grid packs, shows a resume card for the most recently opened
 * unfinished grid, and hosts the side menu, language picker, share and rate buttons, and a promo
 * or banner slot. onCreateView wires the views and may fill the adapter once from a list
 * serialized into the launching intent. It then calls reloadPacks and loadLastAccessedGrid.
 * loadGridPacks queries the crossword table asynchronously and folds rows into one adapter item
 * per pack, while LastGridTask writes the latest unfinished grid into LastGridViewModel, whose
 * progress LiveData the resume card observes. Choosing a language stores it in GamePreferences and
 * reruns both loads, so every list follows the new language.
 */
package com.solsavel.cw.crossword;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.echo.holographlibrary.PieGraph;
import com.echo.holographlibrary.PieSlice;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.promo.net.ad.AdManager;
import com.promo.net.ad.AdPromos;
import com.varunest.sparkbutton.SparkButton;
import com.varunest.sparkbutton.SparkButtonBuilder;
import com.wordgames.crossword.crossword500.game.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import unnamed.AnalyticsEvents;
import unnamed.AppLanguages;
import unnamed.AppLinks;
import unnamed.AppUtils;
import unnamed.AdLocations;
import unnamed.AsyncQuery;
import unnamed.BaseFragment;
import unnamed.GamePreferences;
import unnamed.GridDatabase;
import unnamed.LastGridViewModel;
import unnamed.SideMenu;
import unnamed.ViewModelFactory;

/**
 * Implements GridPackAdapter.Listener so taps on a pack row arrive in onGridPackSelected, which
 * opens that pack's puzzle list.
 */
public class InitialFragment extends BaseFragment implements GridPackAdapter.Listener {

    /**
     * Grid types queried for both the pack list and the resume card. Their order sets the order of
     * the "or" clauses and bound arguments in loadGridPacks, but not the order of the result,
     * which is sorted by pack id.
     */
    public static final String[] GRID_TYPES = new String[]{ "daily", "daily_reward", "daily_archive", "pack", "themed" };

    /**
     * Keys for reading the optional preloaded pack list that onCreateView looks for in the
     * activity's intent.
     */
    public static String INTENT_BUNDLE_KEY = "INTENT_BUNDLE";
    public static String PRELOADED_LIST_KEY = "PRELOADED_GRID_LIST";

    public SideMenu sideMenu;

    /**
     * Null until onCreateView runs, which is why setDownloadQueueUi and showGridListUi check it
     * before use.
     */
    public ProgressBar downloadProgressBar = null;
    public ImageView languageButton = null;

    /**
     * Static, so it stays set for later instances of this fragment; showTutorial also checks the
     * stored showcase flag, so either one blocks a second tutorial.
     */
    public static boolean tutorialShown = false;

    public GridPackAdapter gridAdapter = null;
    public RecyclerView recyclerView = null;
    public LinearLayout progressSpinner = null;
    public LinearLayout noItemsView = null;
    public LinearLayout adContainer = null;

    /**
     * State of the rate button animation: animationStarted is set once the animated button exists,
     * animationCount caps the replays in animateRateButton, and handler schedules them.
     */
    public boolean animationStarted = false;
    public SparkButton sparkButton = null;
    public View noAnimationButton = null;
    public Handler handler = null;
    public int animationCount = 0;
    public LastGridViewModel viewModel = null;

    public ShowcaseView showcaseView = null;
    public final PopupWindow languagePopup = null;

    public View resumeLastGameView = null;
    public PieGraph resumeGraph = null;
    public TextView resumePackNameView = null;
    public TextView resumePuzzleNameView = null;

    public static InitialFragment newInstance() {
        return new InitialFragment();
    }
    /**
     * Static, so the intent's preloaded list is used by the first instance only; later instances
     * rely on the database load alone.
     */
    public static boolean preloadUsed = false;
    /**
     * SPAN_COUNT is used both for the GridLayoutManager and for the SpacingDecoration, so the
     * spacing is computed for the same column count as the layout.
     */
    public static int SPAN_COUNT = 1, DEFAULT_SPAN_COUNT = 2;

    /**
     * Localized pack names cached on the first resolvePackName call and reused for every later
     * call.
     */
    public static String dailyPackName = null;
    public static String dailyArchivePackName = null;
    public static String dailyBonusPackName = null;
    /**
     * Replaces the stored pack name with a localized string for "daily" and "daily_archive"; any
     * other type, including "daily_reward", keeps the given name, so resolvePackName(ctx, "pack",
     * "Animals") returns "Animals". Because the cache is static and filled only while null, the
     * names keep the strings resolved on the first call.
     */
    public static String resolvePackName(Context context, String gridType, String packName){

        if(dailyPackName == null){
            dailyPackName = context.getString(R.string.grid_list_daily_puzzle_pack_name);
        }
        if(dailyArchivePackName == null){
            dailyArchivePackName = context.getString(R.string.grid_list_daily_archive_puzzle_pack_name);
        }
        if(dailyBonusPackName == null){
            dailyBonusPackName = context.getString(R.string.grid_list_daily_bonus_puzzle_pack_name);
        }

        if (gridType.equals("daily")) {
            packName = dailyPackName;
        } else if (gridType.equals("daily_archive")) {
            packName = dailyArchivePackName;
        }
        return packName;

    }

    /**
     * Returns nothing directly: the pack items reach the caller through listener.onLoaded once the
     * asynchronous query finishes. The listener may be null, in which case the query still runs
     * but its result is dropped.
     */
    public static void loadGridPacks(final Context context, String[] gridTypes, GridPackAdapter.LoadCallback listener){

        final GridDatabase db = GridDatabase.getInstance(context.getApplicationContext());
        final List<GridPackAdapter.Item> items = new ArrayList<>();
        // Only the daily and daily_reward clauses are limited to these dates; other grid types are
        // matched regardless of date.
        final List<String> windowDates = AppUtils.getRecentDates(PuzzleLoader.DOWNLOAD_DAYS);

        String columns[] = { "grid_type", "grid_pack_id", "grid_pack_name", "int_progress" };
        String where = null;
        List<String> whereArgs = new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        // The outer parentheses make the trailing language condition apply to every "or" branch;
        // since SQL binds "and" tighter than "or", without them the language filter would only
        // join the last grid type's clause.
        sb.append("(");
        // Builds one parenthesised clause per grid type, joined with "or", then ANDs the game
        // language onto the whole group. The whereArgs values are appended in the same order as
        // their "?" marks. For {"daily","pack"} the args are [daily, the dates of the download
        // window, pack, gameLanguage].
        for(int i = 0; i < gridTypes.length; i++){
            if(i > 0){
                sb.append(" or ");
            }
            sb.append("(");

            sb.append("grid_type");
            sb.append("=? ");
            whereArgs.add(gridTypes[i]);

            // Reward grids are listed only once unlocked, in addition to the date window added
            // below.
            if(gridTypes[i].equals("daily_reward")){
                sb.append(" and ");
                sb.append("is_unlocked");
                sb.append("=1 ");
            }

            if(gridTypes[i].equals("daily") || gridTypes[i].equals("daily_reward")){
                sb.append(" and ");
                sb.append("grid_date");
                sb.append(" in (");
                // The placeholder count must equal windowDates.size(), because exactly that many
                // values are added to whereArgs on the next line. Any mismatch would shift every
                // later argument, including the trailing game language.
                sb.append(AppUtils.placeholders(windowDates.size()));
                sb.append(")");
                whereArgs.addAll(windowDates);
            }

            sb.append(")");
        }
        sb.append(")");

        sb.append(" and ");
        sb.append("grid_language");
        sb.append("=?");
        // Added last so it matches the final "?" that follows the closing parenthesis.
        whereArgs.add(GamePreferences.getInstance(context.getApplicationContext()).getGameLanguage());
        where = sb.toString();

        AppUtils.log("dddddd", "where: %s", where);

        // The query takes a String array, so the ordered argument list is copied into one of the
        // exact size.
        String[] whereArgArray = new String[whereArgs.size()];
        whereArgs.toArray(whereArgArray);

        AsyncQuery.Callback dbListener = new AsyncQuery.Callback() {
            @Override
            public void onResult(List<Map<String, String>> data) {

                // A TreeMap keeps pack ids in ascending order, so the items are built in pack id
                // order; the other maps are only read by key, so HashMap is enough.
                Map<Integer, Integer> packCount = new TreeMap<>();
                Map<Integer, Integer> packTotalProgress = new HashMap<>();
                Map<Integer, String> packNames = new HashMap<>();
                Map<Integer, String> packTypes = new HashMap<>();

                for (Map<String, String> item : data) {

                    // Integer.parseInt throws NumberFormatException on a missing or non-numeric
                    // value, which would end this callback before onLoaded is called.
                    int packId = Integer.parseInt(item.get("grid_pack_id"));
                    int progress = Integer.parseInt(item.get("int_progress"));
                    String name = item.get("grid_pack_name");
                    String gridType = item.get("grid_type");

                    // Resolved for every row, but only the name from a pack's first row is kept
                    // below.
                    name = resolvePackName(context, gridType, name);

                    // A pack's first row sets up its entries in all four maps, so the lookups
                    // below never find a missing key.
                    if(!packCount.containsKey(packId)){
                        packCount.put(packId, 0);
                        packTotalProgress.put(packId, 0);
                        packNames.put(packId, name);
                        packTypes.put(packId, gridType);
                    }

                    // Accumulates the row count and summed progress per pack; for pack 7 with rows
                    // at 100, 50 and 0 the totals end as count 3 and progress 150.
                    int count = packCount.get(packId);
                    int totalProgress = packTotalProgress.get(packId);
                    packCount.put(packId, count + 1);
                    packTotalProgress.put(packId, ( totalProgress + progress));

                }

                // Closed after all rows are read and before items are built, since building items
                // needs only the maps.
                db.close();
                // The pack progress is the integer average of its rows, truncated: 150 / 3 gives
                // 50, while 100 and 33 give 133 / 2 = 66. Every key in packCount has a count of at
                // least 1, so the division never divides by zero.
                for(int packId : packCount.keySet()){
                    String name = packNames.get(packId);
                    items.add(new GridPackAdapter.Item(packTypes.get(packId), packId, AppUtils.getGridTypeIcon(context, packTypes.get(packId)), name, packTotalProgress.get(packId) / packCount.get(packId), packCount.get(packId), "", 0));
                }

                if(listener != null){
                    listener.onLoaded(items);
                }

            }
        };

        dbListener.context = context;
        // Results come back to dbListener; the rows are ordered by pack id, matching the order the
        // TreeMap also enforces.
        db.queryAsync("tb_crossword", columns, where, whereArgArray, null, null, "grid_pack_id ASC ", null, dbListener);

    }

    /**
     * The tag holds the promo's package name, stored by setupCrossPromotion when the promo button
     * is filled.
     */
    private void onPackViewClick(View v){
        String pack = (String) v.getTag();
        AdManager.launchPromo(activity, pack, true, AdManager.getPromoIntent(activity, pack));
    }

    /**
     * Reached through view.post in onCreateView, so the rate button is built after the view has
     * been returned.
     */
    private void setupRateButton() {
        setupRateMeButton();
    }

    /**
     * Applies the chosen language first, then closes the popup the button belongs to.
     */
    private void onLanguageChosen(PopupWindow popup, View v) {
        this.onLanguageSelected(v);
        SideMenu.dismissPopup(popup);

    }

    /**
     * Static nested task that holds an application context and the view model rather than the
     * fragment. doInBackground finds the latest accessed grid of the given types in the current
     * game language and, if it is unfinished, copies its details into the view model.
     */
    public static class LastGridTask extends AsyncTask<Void, Void, Void> {

        public String[] gridTypes = null;
        public Context context = null;
        public LastGridViewModel state = null;

        public LastGridTask(Context context, String[] gridTypes, LastGridViewModel viewState) {
            super();

            // Keeping the application context means a running task does not hold a reference to
            // the activity.
            this.context = context.getApplicationContext();
            this.gridTypes = gridTypes;
            this.state = viewState;
        }

        @Override
        public Void doInBackground(Void... voids) {
            GridDatabase db = GridDatabase.getInstance(context);

            String columns[] = {"grid_type", "grid_pack_id", "grid_pack_name", "_id", "int_progress", "last_access" };
            String where = null;
            StringBuilder sb = new StringBuilder();

            sb.append("grid_type");
            sb.append(" in ('notvalid'"); // placeholder entry keeps the IN list from ever being empty
            // The grid types are written into the SQL as quoted literals, so the only bound
            // argument is the game language below.
            for(String type : gridTypes){
                sb.append(",'");
                sb.append(type);
                sb.append("'");
            }
            sb.append(")");

            sb.append(" and ");
            sb.append("grid_language");
            sb.append("=? and ");
            sb.append("last_access");
            sb.append(" IS NOT NULL");

            where = sb.toString();
            String[] whereArgs = new String[]{ GamePreferences.getInstance(context).getGameLanguage() };

            AppUtils.log("lll", where);
            // last_access DESC with a limit of "1" returns at most the newest accessed row; rows
            // with a null last_access, never opened, are excluded by the where clause.
            Iterator<Map<String, String>> rows = db.queryRows("tb_crossword", columns, where, whereArgs, null, null, "last_access DESC", "1").iterator();
            if (rows.hasNext()) {
                Map<String, String> item = rows.next();

                int packId = Integer.parseInt(item.get("grid_pack_id"));
                int progress = Integer.parseInt(item.get("int_progress"));
                String name = item.get("grid_pack_name");
                String gridType = item.get("grid_type");
                String lastAccess = item.get("last_access");
                int gridId = Integer.parseInt(item.get("_id"));

                name = resolvePackName(context, gridType, name);

                AppUtils.log("lll", "getLastAccessedGrid packId: %s, gridId: %s, packName: %s, percent: %s, lastAccess: %s", packId, gridId, name, progress, lastAccess);


                // A latest grid with progress of 100 or more sets nothing, so the view model keeps
                // the values it held before.
                if(progress < 100){

                    state.setPackId(packId);
                    state.setGridType(gridType);
                    state.setPackName(name);
                    state.setLastAccess(lastAccess);
                    state.setPercent(progress);

                    // The puzzle name is not in the queried columns, so the pack's puzzles are
                    // loaded and scanned for the matching grid id; if none matches, the puzzle
                    // name is left as it was.
                    if(gridId > 0) {

                        List<GridPackAdapter.Item> puzzles = PuzzleListFragment.loadPuzzles(context, state.getPackId(), state.getGridType(), state.getPuzzleName(), GamePreferences.getInstance(context).getGameLanguage(), null);
                        for (GridPackAdapter.Item puzzle : puzzles) {
                            if (puzzle.getGridId() == gridId) {
                                state.setPuzzleName(puzzle.getName());
                                break;
                            }
                        }
                    }
                    // Set after the lookup, and also when gridId is 0 or less, in which case no
                    // puzzle name is searched for.
                    state.setGridId(gridId);

                }

            }

            return null;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

    }

    /**
     * Fills the ad slot in one of three ways: with ads removed the banner container is hidden and
     * an analytics event is logged; with cross promotion enabled the promo button shows one
     * promo's title and the banner container is hidden; otherwise a banner is requested and its
     * container is hidden if loadBanner returns false.
     */
    public void setupCrossPromotion() {

        this.adContainer = this.rootView.findViewById(R.id.adViewContainer);

        if (GamePreferences.getInstance(activity).isAdsRemoved()) {
            AppUtils.log("IAB_IAP_TAG", "loadBannerOrAppOfTheDay not loading");
            this.adContainer.setVisibility(View.GONE);
            Bundle params = new Bundle();
            params.putString("item", "app_of_the_day");
            params.putString("reason", "remove_ads_bought");
            CrosswordParentActivity.getAnalytics().logEvent(AnalyticsEvents.PROMO, params);

        }
        else{
            AppUtils.log("aaaaaa2", "1");
            if (AdManager.isCrossPromoEnabled(activity)) {
                AppUtils.log("aaaaaa2", "2");
                AdPromos.Promo item = AdManager.getPromo(activity);
                ViewGroup promoButton = rootView.findViewById(R.id.crosspomotion_initial_fragment);
                // The package name is stored as the tag so onPackViewClick can launch the matching
                // promo.
                promoButton.setTag(item.packageName);
                ((TextView) promoButton.findViewById(R.id.crosspomotion_initial_fragment_text)).setText(item.title);
                promoButton.setOnClickListener(v -> onPackViewClick(v));

                if (!GamePreferences.getInstance(activity).isAdsRemoved()) {
                    promoButton.setVisibility(View.VISIBLE);
                } else {
                    promoButton.setVisibility(View.GONE);
                }
                this.adContainer.setVisibility(View.GONE);

            } else {
                AppUtils.log("aaaaaa2", "3");
                if (!activity.loadBanner(activity, this.adContainer)) {
                    this.adContainer.setVisibility(View.GONE);
                }
            }

        }
    }

    /**
     * Reloads the pack list the same way reloadPacks does; the puzzle tab and the language change
     * call this one.
     */
    public void refreshGridList(){

        Context context = activity.getApplicationContext();
        GridPackAdapter.LoadCallback callback = new GridPackAdapter.LoadCallback() {
            @Override
            public void onLoaded(List<GridPackAdapter.Item> items) {
                // New items replace the adapter's list, then updateEmptyState picks between the
                // list and the empty view.
                gridAdapter.setItems(items);
                gridAdapter.refresh();
                updateEmptyState();
            }
        };

        callback.context = context;
        loadGridPacks(context, GRID_TYPES, callback);

    }

    /**
     * Opens the puzzle list of the pack shown on the resume card, using the pack id, type and name
     * held by the view model and its current progress value.
     */
    public void onResumeLastGameClick(View v){

        Bundle extra = new Bundle();
        extra.putString("language", AppUtils.getDeviceLanguage());
        extra.putString("grid_type", viewModel.getGridType());
        CrosswordParentActivity.getAnalytics().logEvent(AnalyticsEvents.RESUME_GAME, extra);

        PuzzleListFragment fragment = PuzzleListFragment.newInstance(viewModel.getPackId(), viewModel.getGridType(), GamePreferences.getInstance(activity).getGameLanguage(), viewModel.getPackName(), viewModel.getProgressLiveData().getValue());
        activity.replaceFragmentWithAnimation(fragment, R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out, true);

    }

    /**
     * Updates the download bar from a progress value. inProgress is true only when the bar already
     * shows progress above 0 and the new value is below the maximum: with max 100 and current 40,
     * a new 70 shows the bar and a new 100 hides it. On the first update the current value is 0,
     * so the bar stays hidden until the next call.
     */
    public void setDownloadQueueUi(int progress){
        AppUtils.log("llll", "broadcast 2 %s", progress);
        if(downloadProgressBar != null){

            boolean inProgress = (downloadProgressBar.getProgress() > 0 && progress < downloadProgressBar.getMax());
            AppUtils.log("llll", "isInProgress: %s, prog: %s, perc: %s, max:%s", inProgress, downloadProgressBar.getProgress(), progress, downloadProgressBar.getMax());
            downloadProgressBar.setProgress(progress);
            downloadProgressBar.setVisibility(inProgress ? View.VISIBLE : View.GONE);
            // The spinner copies the bar's visibility only while the adapter has no items; once
            // items exist it is hidden.
            progressSpinner.setVisibility(gridAdapter.getItemCount() <= 0 ? downloadProgressBar.getVisibility(): View.GONE);

            // Reached when the download reports done, and also on a first update with progress
            // above 0, since inProgress is then false. If today's daily grid is still missing for
            // the game language, the progress is logged to analytics.
            if(!inProgress && progress > 0){
                Calendar c = Calendar.getInstance();
                String formatedDate = AppUtils.formatDate(c);

                GridDatabase db = GridDatabase.getInstance(activity);
                if (!db.hasDailyEntry("daily", GamePreferences.getInstance(activity).getGameLanguage(), formatedDate)) {
                    Bundle params = new Bundle();
                    params.putString("device_language", AppUtils.getDeviceLanguage());
                    params.putString("game_language", GamePreferences.getInstance(activity).getGameLanguage());
                    params.putString("formated_date", formatedDate);
                    params.putString("download_perc_complete", String.valueOf(progress));
                    CrosswordParentActivity.getAnalytics().logEvent(AnalyticsEvents.DOWNLOAD_PROGRESS, params);
                }
            }

        }
        // Runs even when the bar is null, so progressSpinner, gridAdapter, recyclerView and
        // noItemsView must already exist.
        updateEmptyState();
    }

    /**
     * Needs gridAdapter and recyclerView set first; onCreateView creates the adapter before
     * calling this. Each call adds another spacing decoration, so it is called once per view.
     */
    public void setupRecyclerView(){
        int spacing = getResources().getDimensionPixelSize(R.dimen.grid_item_padding);
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(activity, SPAN_COUNT);
        recyclerView.setAdapter(gridAdapter);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new GridPackAdapter.SpacingDecoration(SPAN_COUNT, spacing, false));
    }

    /**
     * Shows the language tutorial only when the language button is visible, the static flag is
     * unset and the stored showcase flag is false. Both flags are set before showing, so the
     * tutorial appears at most once.
     */
    public void showTutorial(){
        if(languageButton != null && languageButton.getVisibility() == View.VISIBLE && !tutorialShown && !GamePreferences.getInstance(activity).isShowcaseShown()){
            GamePreferences.getInstance(activity).setShowcaseShown(true);
            tutorialShown = true;
            ViewTarget viewTarget = new ViewTarget(languageButton);
            // The showcase view is built once and reused; later calls only retarget it and reset
            // its texts.
            if (showcaseView == null) {
                showcaseView = new ShowcaseView.Builder(activity)
                        .setStyle(R.style.CustomShowcaseTheme)
                        .setTarget(viewTarget)
                        .hideOnTouchOutside()
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Reads the field at click time, so the click hides whichever
                                // showcase view the fragment holds then.
                                ShowcaseView showcaseView = InitialFragment.this.showcaseView;
                                if (showcaseView != null) {
                                    showcaseView.hide();
                                }
                            }
                        }).build();

            }
            showcaseView.setShowcase(viewTarget, true);
            String okBt = activity.getString(R.string.ok);
            showcaseView.setContentText(activity.getString(R.string.tutorial_init_screen_select_language));
            showcaseView.setButtonText(okBt);
            if(!showcaseView.isShowing()){
                showcaseView.show();
            }
            AppUtils.animateView(languageButton);


        }
    }

    /**
     * Hides the tutorial first so it does not cover the menu, then builds a full-screen popup with
     * one visible button per supported language that has a button.
     */
    public void showLanguageMenu(){

        if(showcaseView != null && showcaseView.isShowing()){
            showcaseView.hide();
        }

        try {
            if (languagePopup != null) {
                SideMenu.dismissPopup(languagePopup);
            }

            LayoutInflater layoutInflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View popupView = layoutInflater.inflate(R.layout.menu_language_selection, null);
            ((WindowManager) this.activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

            // A non-focusable popup with outside touches enabled and a background drawable lets taps
            // outside it reach the window.
            PopupWindow popup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
            popup.setFocusable(false);
            popup.setAnimationStyle(R.style.PoupMenuAnimation);
            popup.setBackgroundDrawable(new ColorDrawable());
            popup.setOutsideTouchable(true);

            // tapping the transparent backdrop closes the menu
            View transparencyBack = popupView.findViewById(R.id.menu_transparency);

            transparencyBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    SideMenu.dismissPopup(popup);
                }

            });

            // Each supported code is mapped to its button id; a code with no button keeps id 0 and
            // is skipped, and buttons for unlisted codes keep the layout's own visibility.
            List<String> languages = AppLanguages.getSupportedLanguages();
            for (String language : languages) {
                int id = 0;

                if(language.equals("en")){
                    id = R.id.bt_change_language_english;
                }else if(language.equals("es")){
                    id = R.id.bt_change_language_spanish;
                }else if(language.equals("fr")){
                    id = R.id.bt_change_language_french;
                }else if(language.equals("pt")){
                    id = R.id.bt_change_language_portuguese;
                }else if(language.equals("in")){
                    id = R.id.bt_change_language_indonesian;
                }

                if(id > 0) {
                    View bt = popupView.findViewById(id);
                    bt.setOnClickListener(v -> this.onLanguageChosen(popup, v));
                    bt.setVisibility(View.VISIBLE);
                }
            }

            SideMenu.showMenu(popup);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The empty view is shown only when the spinner is hidden and the adapter has no items; while
     * loading, with the spinner visible and 0 items, the list stays visible and the empty view
     * hidden.
     */
    public void updateEmptyState(){
        boolean progress = progressSpinner.getVisibility() != View.VISIBLE && gridAdapter.getItemCount() <= 0;
        recyclerView.setVisibility(progress ? View.GONE : View.VISIBLE);
        noItemsView.setVisibility(progress ? View.VISIBLE : View.GONE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Builds the view and sets the fragment's fields, then starts the pack and resume loads,
        // builds the side menu, sets the button listeners and the ad slot, and may show the
        // tutorial.
        View view = inflater.inflate(R.layout.activity_main_fragment_initial, container, false);
        this.rootView = view;

        // The activity is cast to CrosswordParentActivity, so this fragment only works hosted by
        // that activity type.
        this.activity = (CrosswordParentActivity)getActivity();
        activity.setListener(this);
        this.downloadProgressBar = view.findViewById(R.id.dowloadProgressBar);
        this.recyclerView = view.findViewById(R.id.recyclerView);
        this.resumeGraph = view.findViewById(R.id.resume_last_game_graph);
        this.resumePackNameView = view.findViewById(R.id.resume_last_game_pack_name);
        this.resumePuzzleNameView = view.findViewById(R.id.resume_last_game_puzzle_name);
        this.resumeLastGameView = view.findViewById(R.id.resume_last_game);
        // Hidden until the progress observer below receives a value above 0.
        this.resumeLastGameView.setVisibility(View.GONE);
        this.resumeLastGameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InitialFragment.this.onResumeLastGameClick(v);
            }
        });

        this.gridAdapter = new GridPackAdapter(R.layout.item_grid_pack_list, 1, new ArrayList<>(), activity, this);

        this.progressSpinner = view.findViewById(R.id.listViewProgressSpinner);
        this.noItemsView = view.findViewById(R.id.listViewNoItemsAvailable);

        this.setupRecyclerView();

        AppUtils.log("IAB_IAP_TAG", "Preloaded 1 isPreloadGridListUsedOnce %s", preloadUsed);
        // The flag is set before reading the bundle, so even a failed or empty preload is not
        // retried.
        if (!preloadUsed) {
            preloadUsed = true;
            Bundle bundle = activity.getIntent().getBundleExtra(INTENT_BUNDLE_KEY);
            if (bundle != null) {
                AppUtils.log("IAB_IAP_TAG", "Preloaded 1");
                try {
                    List<GridPackAdapter.Item> items = (List<GridPackAdapter.Item>) bundle.getSerializable(PRELOADED_LIST_KEY);

                    // An empty or missing list leaves the adapter empty, and the database load
                    // started below fills it.
                    if (items != null && items.size() > 0) {
                        this.gridAdapter.setItems(items);
                        this.gridAdapter.refresh();
                        AppUtils.log("IAB_IAP_TAG", "Preloaded 2");
                    }

                } catch (Exception e) {
                    AppUtils.log("IAB_IAP_TAG", e.toString());
                }

            }
        }

        ViewModelFactory factory = new ViewModelFactory(CrosswordApplication.getComponents(getContext()).billing);

        // Scoped to this fragment, so the view model survives configuration changes; the observer
        // uses the view lifecycle owner, so it is removed when the view is destroyed.
        this.viewModel = (new ViewModelProvider(this, factory)).get(LastGridViewModel.class);
        this.viewModel.getProgressLiveData().observe(this.getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer percent) {

                // A value of 0 or less hides the resume card; a positive value redraws the pie and
                // texts and shows the card.
                if (percent <= 0){
                    resumeLastGameView.setVisibility(View.GONE);
                }else{

                    // Old slices are cleared first so repeated updates do not stack; 40 percent
                    // gives a 40 slice and a 60 slice.
                    resumeGraph.removeSlices();

                    PieSlice slice = new PieSlice();
                    slice.setColor(activity.getResources().getColor(R.color.accent_text));
                    slice.setValue(viewModel.getPercent());
                    resumeGraph.addSlice(slice);

                    slice = new PieSlice();
                    slice.setColor(activity.getResources().getColor(R.color.accent));
                    slice.setValue(100 - viewModel.getPercent());
                    resumeGraph.addSlice(slice);

                    resumePackNameView.setText(viewModel.getPackName());
                    resumePuzzleNameView.setText(viewModel.getPuzzleName());
                    resumeLastGameView.setVisibility(View.VISIBLE);

                }

            }
        });

        // The pack list and the resume card load independently; each updates the UI when its own
        // result arrives.
        this.reloadPacks();
        this.loadLastAccessedGrid(GRID_TYPES);
        this.activity.requestInterstitial(AdLocations.MAIN, null);

        //side menu
        this.sideMenu = new SideMenu(activity, activity.getString(R.string.app_name), String.format("v%s", AppUtils.getAppVersion(activity)), R.mipmap.ic_launcher, rootView.findViewById(R.id.main_fragment_container), (SideMenu.Listener)activity, rootView.findViewById(R.id.actionbar_menu_icon));
        this.sideMenu.addGroup("sectionInit", 1, false, true);
        this.sideMenu.addGroup(activity.getString(R.string.menu_group_main), 2, true, true);

        // The other-apps group is created only while ads are not removed; configCrossPromotion
        // fills it with promo items once they load.
        if (!GamePreferences.getInstance(activity).isAdsRemoved()) {
            Bundle bundle = new Bundle();
            bundle.putString("item", "menu_crosspromotion");
            bundle.putString("reason", "remove_ads_bought");
            CrosswordParentActivity.getAnalytics().logEvent(AnalyticsEvents.PROMO, bundle);
            this.sideMenu.addGroup(activity.getString(R.string.menu_group_other_apps), 3, true, false);
        }

        // Items are added after their groups exist, since each item names its group; the numbers
        // set the positions within a group.
        this.sideMenu.addGroup("sectionFinal", 4, false, true);
        this.sideMenu.addItem(R.drawable.ic_menus_star_rate_white, "sectionInit", activity.getString(R.string.menu_button_rateme), 1, true);
        this.sideMenu.addItem(R.drawable.ic_menus_replay_white, activity.getString(R.string.menu_group_main), activity.getString(R.string.menu_reset_all_grids), 1, true);
        this.sideMenu.addItem(0, activity.getString(R.string.menu_group_main), activity.getString(R.string.menu_preferences), 2, true);
        this.addPolicyMenuItem();
        this.sideMenu.addItem(R.drawable.ic_menus_exit_to_app_white, "sectionFinal", activity.getString(R.string.menu_button_exit), 2, true);
        // The puzzle tab switches the tab selection and reloads the pack list, so packs reflect
        // changes made elsewhere.
        AppUtils.setTaggedClickListener((ViewGroup) this.rootView.getRootView(), "puzzle_tab", new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                MainActivity.onPuzzleTabClicked(activity, 1, rootView, v);
                MainActivity.updateTabSelection(activity, 1, rootView);
                refreshGridList();
            }

        });

        this.languageButton = this.rootView.findViewById(R.id.bt_change_language);
        this.languageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Bundle params = new Bundle();
                params.putString("language", AppUtils.getDeviceLanguage());
                params.putString("item", "top_buttom_click");
                CrosswordParentActivity.getAnalytics().logEvent(AnalyticsEvents.LANGUAGE_MENU, params);
                showLanguageMenu();
            }
        });

        this.updateLanguageButtonVisibility();

        // Starts the asynchronous promo load for the side menu before the ad slot is filled.
        this.configCrossPromotion();
        this.setupCrossPromotion();
        this.showGridListUi();
        MainActivity.updateTabSelection(activity, 1, rootView);
        showTutorial();

        view.findViewById(R.id.top_button_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Bundle params = new Bundle();
                params.putString("language", AppUtils.getDeviceLanguage());
                params.putString("item", "top_buttom");
                CrosswordParentActivity.getAnalytics().logEvent(AnalyticsEvents.SHARE, params);
                AppUtils.shareText(
                        activity,
                        activity.getString(R.string.share_game_text) + "\n\n\n" + AppLinks.getInstance().getLink(activity, "share_app"),
                        activity.getString(R.string.share_game_subject));
            }
        });

        // Posted so the rate button is created after onCreateView returns and the view is
        // attached.
        view.post(() -> this.setupRateButton());

        return view;
    }

    /**
     * Placed at position 3 of the main group, after reset at 1 and preferences at 2.
     */
    public void addPolicyMenuItem() {
        this.sideMenu.addItem(0, activity.getString(R.string.menu_group_main), activity.getString(R.string.preferences_category_policy), 3, true);
    }

    /**
     * Reloads all GRID_TYPES for the current game language and replaces the adapter's items when
     * the query returns.
     */
    public void reloadPacks() {

        Context context = activity.getApplicationContext();
        GridPackAdapter.LoadCallback callback = new GridPackAdapter.LoadCallback() {
            @Override
            public void onLoaded(List<GridPackAdapter.Item> items) {
                gridAdapter.setItems(items);
                gridAdapter.refresh();
                updateEmptyState();
            }
        };
        callback.context = context;
        loadGridPacks(context, GRID_TYPES, callback);

    }

    /**
     * Maps the tapped button to a language code; an unknown id falls back to "en". After storing
     * the choice it reloads the pack list, the resume card and MainActivity's puzzle list, which
     * requires the host to be a MainActivity.
     */
    public void onLanguageSelected(View v) {
        String language = "en";
        switch(v.getId()){
            case R.id.bt_change_language_english:
                language = "en";
                break;
            case R.id.bt_change_language_spanish:
                language = "es";
                break;
            case R.id.bt_change_language_french:
                language = "fr";
                break;
            case R.id.bt_change_language_portuguese:
                language = "pt";
                break;
            case R.id.bt_change_language_indonesian:
                language = "in";
                break;
        }
        GamePreferences.getInstance(activity).setGameLanguage(language);
        updateLanguageButtonVisibility();
        this.refreshGridList();
        this.loadLastAccessedGrid(GRID_TYPES);
        ((MainActivity)activity).loadPuzzleList();

    }

    /**
     * Loads the promos asynchronously and adds one side menu item per promo. The callback checks
     * again whether ads were removed, because a purchase can complete while the load is running.
     */
    public void configCrossPromotion() {
        if (GamePreferences.getInstance(this.activity).isAdsRemoved()) {
            AppUtils.log("IAB_IAP_TAG", "configCrossPromotion IAP bouth returning");

            Bundle params = new Bundle();
            params.putString("item", "crosspromotion");
            params.putString("reason", "remove_ads_bought");
            CrosswordParentActivity.getAnalytics().logEvent(AnalyticsEvents.PROMO, params);

        }
        else{
            AdManager.loadPromos(this.activity.getApplicationContext(), new AdManager.Callback() {
                @Override
                public void onPromosLoaded() {
                    if (GamePreferences.getInstance(activity.getApplicationContext()).isAdsRemoved()) {

                        Bundle params = new Bundle();
                        params.putString("item", "thread_crosspromotion");
                        params.putString("reason", "remove_ads_bought");
                        CrosswordParentActivity.getAnalytics().logEvent(AnalyticsEvents.PROMO, params);

                    }
                    else{

                        // Items are numbered from 1 in promo order, and the group is made visible
                        // only when at least one promo was added.
                        int id = 1;
                        boolean hasPromos = false;
                        if (AdManager.hasPromos(activity.getApplicationContext())) {
                            for (AdPromos.Promo item : AdManager.getPromos(activity.getApplicationContext())) {
                                sideMenu.addItem(R.drawable.ic_menus_folder_white, activity.getString(R.string.menu_group_other_apps), item.title, id++, true);
                                hasPromos = true;
                            }
                            if(hasPromos){
                                sideMenu.setGroupVisible(activity.getString(R.string.menu_group_other_apps), true);
                            }
                        }

                    }
                }
            });

        }
    }

    /**
     * Hides the language button when at most one language is available; it never makes the button
     * visible again.
     */
    public void updateLanguageButtonVisibility(){
        if(AppLanguages.getLanguageCount() <= 1){
            languageButton.setVisibility(View.GONE);
        }
        AppUtils.log("aaaaaaa", ""+AppLanguages.getLanguageCount());
    }

    /**
     * Hides the download bar and shows the list, then lets updateEmptyState swap in the empty view
     * when there are no items.
     */
    public void showGridListUi(){

        if(downloadProgressBar != null) {
            downloadProgressBar.setVisibility(View.GONE);
        }

        recyclerView.setVisibility(View.VISIBLE);
        this.updateEmptyState();

    }

    /**
     * Each call starts a new task that writes into the same view model, so the task that finishes
     * last sets the resume card.
     */
    public void loadLastAccessedGrid(String[] gridTypes){

        LastGridTask asyncTask = new LastGridTask(activity.getApplicationContext(), gridTypes, viewModel);
        asyncTask.execute();

    }

    /**
     * Builds an animated rate button sized at 80 percent of the action bar offset, truncated to an
     * int: an offset of 56 px gives 44 px. If building fails, the static rate button is shown
     * instead. The first animation is scheduled 1 second later.
     */
    public void setupRateMeButton() {
        try {

            LinearLayout rateButtonContainerView = this.rootView.findViewById(R.id.rate_me_animation_button_container);
            this.sparkButton = new SparkButtonBuilder(activity)
                    .setActiveImage(R.drawable.ic_menus_star_rate_white)
                    .setInactiveImage(R.drawable.ic_menus_star_rate_white)
                    .setImageSizePx((int) (getResources().getDimensionPixelOffset(R.dimen.action_bar_offset) * 0.8))
                    .setPrimaryColor(ContextCompat.getColor(activity, R.color.primary))
                    .setSecondaryColor(ContextCompat.getColor(activity, R.color.secondary_text)).build();

            rateButtonContainerView.addView(this.sparkButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            this.animationStarted = true;
            this.handler = new Handler();
            this.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    InitialFragment.this.animateRateButton();
                }
            }, 1000);

        } catch (Exception e) {
            e.printStackTrace();
            this.noAnimationButton = this.rootView.findViewById(R.id.top_button_rate_me_no_animation_button);
            this.noAnimationButton.setVisibility(View.VISIBLE);
            if(this.sparkButton != null) {
                this.sparkButton.setVisibility(View.GONE);
            }
        }
        // Both buttons open the store rating page but log different item names, so analytics tell
        // them apart.
        if(sparkButton != null) {
            sparkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Bundle params = new Bundle();
                    params.putString("language", AppUtils.getDeviceLanguage());
                    params.putString("item", "top_buttom_animation");
                    CrosswordParentActivity.getAnalytics().logEvent(AnalyticsEvents.RATE_ME, params);
                    AppLinks.getInstance().rateApp(activity, activity.getPackageName());
                }
            });
        }
        if(noAnimationButton != null) {
            noAnimationButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Bundle params = new Bundle();
                    params.putString("language", AppUtils.getDeviceLanguage());
                    params.putString("item", "top_buttom_no_animation");
                    CrosswordParentActivity.getAnalytics().logEvent(AnalyticsEvents.RATE_ME, params);
                    AppLinks.getInstance().rateApp(activity, activity.getPackageName());
                }
            });
        }

    }

    /**
     * Plays the animation at most 4 times, each 4 seconds after the last: at about 1, 5, 9 and 13
     * seconds after setup. Once animationCount reaches 4 no further run is posted.
     */
    public void animateRateButton() {
        if (this.animationStarted && this.sparkButton != null && this.animationCount < 4) {
            this.animationCount++;
            this.sparkButton.playAnimation();
            this.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    InitialFragment.this.animateRateButton();
                }
            }, 4000);
        }
    }

    @Override
    public void onGridPackSelected(List<GridPackAdapter.Item> otherItems, int packId, String name, String gridType, String puzzleName) {

        Bundle params = new Bundle();
        params.putString("language", AppUtils.getDeviceLanguage());
        params.putString("grid_type", gridType);
        CrosswordParentActivity.getAnalytics().logEvent(AnalyticsEvents.GRID_PACK_SELECTED, params);

        int gridProgress = 0;
        PuzzleListFragment fragment = PuzzleListFragment.newInstance(packId, gridType, GamePreferences.getInstance(activity).getGameLanguage(), name, gridProgress);
        activity.replaceFragmentWithAnimation(fragment, R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out, true);
        // For archive packs the rewarded ad state is queried as the list opens; the returned value
        // is ignored.
        if("daily_archive".equals(gridType)) {
            activity.isRewardedAdLoaded();
        }

    }

    @Override
    public boolean onBackPressed(){
        if(showcaseView != null && showcaseView.isShowing()){
            showcaseView.hide();
            return true;
        }

        return false;
    }

    @Override
    public void updateUiAfterIap(){

        AppUtils.log("IAB_IAP_TAG", "Initial.updateUiAfterIAP");
        this.sideMenu.setGroupVisible(activity.getString(R.string.menu_group_other_apps), false);

        if(GamePreferences.getInstance(activity).isAdsRemoved()) {

            if (adContainer != null) {
                AppUtils.log("IAB_IAP_TAG", "adViewContainer gone");
                this.adContainer.setVisibility(View.GONE);
            }

            ViewGroup promoButton = this.rootView.findViewById(R.id.crosspomotion_initial_fragment);
            if (promoButton != null) {
                promoButton.setVisibility(View.GONE);
            }
        }

        AppUtils.log("IAB_IAP_TAG", "Initial.updateUiAfterIAP end");
    }
}
