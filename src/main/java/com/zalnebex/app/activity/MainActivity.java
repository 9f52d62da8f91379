/*
 * Main screen of the app. It hosts two pager tabs under a sliding tab strip, plus a navigation
 * drawer holding the recording switch, the group-by rows and link rows. onCreate reads the rate,
 * PIN, language, grouping, recording and notification preferences, then builds the screen with
 * initView, initDrawer and initViewPager in that order, because the drawer toggle needs the
 * toolbar and drawer layout that initView finds. The recording switch and the group-by rows write
 * back to CommonSharedPreferences, and a group-by change refreshes the pager adapter. When PIN
 * protection is on, PasswordActivity is opened on top, and onActivityResult closes this screen if
 * that check is cancelled.
 */
package com.zalnebex.app.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.free.callrecorder.R;
import com.zalnebex.app.Constants;
import com.zalnebex.app.adapter.ViewPagerAdapter;
import com.zalnebex.app.database.CommonSharedPreferences;
import com.zalnebex.app.dialog.ConfirmDialog;
import com.zalnebex.app.utils.AdmobUtils;
import com.zalnebex.app.utils.CommonUtils;
import com.zalnebex.app.utils.FAN;
import com.zalnebex.app.utils.NotificationController;
import com.zalnebex.app.view.SlidingTabLayout;

import java.util.Locale;

public class MainActivity extends ActionBarActivity {

    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private Toolbar toolbar; // Declaring the Toolbar Object

    /**
     * Filled from string resources in initViewPager; its length must match Numboftabs because both
     * go to the adapter together.
     */
    private CharSequence[] Titles = new CharSequence[2];
    private int Numboftabs = 2;

    private SlidingTabLayout tabs;
    private ViewPager pager;
    private ViewPagerAdapter pagerAdapter;


    private SwitchCompat navSwitchCompat;
    private TextView navTvSwitch;

    private RelativeLayout rlGroupByDate;
    private RelativeLayout rlGroupByContact;
    /**
     * Recording flag read once in onCreate to seed the switch; later toggles go straight to
     * preferences and do not update this field.
     */
    private boolean isEnable;
    /**
     * Re-read in onResume, so a notification setting changed on another screen is honoured by the
     * switch listener.
     */
    private boolean isNotification;
    /**
     * Static so other classes can read the current grouping. It mirrors PREF_GROUP_BY. DATE
     * highlights the date row, and any other value highlights the contact row.
     */
    public static int groupBy = Constants.GroupBy.DATE;

    /**
     * False until the user confirms the rate prompt; it chooses which branch onBackPressed takes.
     */
    private boolean isRate;
    private boolean isPin;
    /**
     * True only during the 2000 ms window after a first back press.
     */
    private boolean doubleBackToExitPressedOnce;

    private CommonSharedPreferences pref;

    /**
     * Set from outside through setActionMode and finished on a tab change, so a selection mode
     * does not carry over to the other tab.
     */
    private ActionMode mActionMode;
    /**
     * Language in effect when this activity was created; onResume compares the stored language
     * against it to detect a change.
     */
    private String selectedLanguage = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pref = CommonSharedPreferences.getInstance(this);
        isRate = pref.getBoolean("PREF_RATE", false);
        isPin = pref.getBoolean("PREF_PIN", false);

        // Falls back to the device language and writes the result back, so PREF_LANGUAGE holds a
        // value from the first launch on and the onResume comparison has something to match.
        selectedLanguage = pref.getString("PREF_LANGUAGE", getDeviceLanguage());
        pref.setString("PREF_LANGUAGE", selectedLanguage);

        // Restored before initDrawer, which uses it to highlight exactly one of the two group-by
        // rows.
        groupBy = CommonSharedPreferences.getInstance(this).getInt("PREF_GROUP_BY", Constants.GroupBy.DATE);

        setContentView(R.layout.activity_main);
        AdmobUtils.showBanner(this);
        AdmobUtils.loadAdsFull(this);
        FAN.loadFullAds(this);

        // Because && short-circuits, AdmobUtils.showAdsFullStart() is called only when
        // FAN.showFullStart() returned false, and the flag is set only when both returned false.
        if (!FAN.showFullStart() && !AdmobUtils.showAdsFullStart()) {
            FAN.isShowFullStart = true;
        }

        isEnable = pref.getBoolean("PREF_RECORD_CALLS", true);
        isNotification = pref.getBoolean("PREF_NOTIFICATION", false);
        // The notification is built with the current recording state, or removed when
        // notifications are off.
        if (isNotification) {
            NotificationController.showNotification(this, isEnable, false);
        } else {
            NotificationController.clearNotification(this);
        }

        initView();
        initDrawer();
        initViewPager();

        // Launched after the views are built; the matching request code lets onActivityResult tell
        // this result apart, and the no-animation flag makes the PIN screen appear without a
        // transition.
        if (isPin) {
            Intent intent = new Intent(this, PasswordActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.putExtra("resquest_code", PasswordActivity.REQ_OPEN_APP);
            startActivityForResult(intent, PasswordActivity.REQ_OPEN_APP);
        }
    }

    private void initView() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        if (toolbar != null) {
            // Blanks the toolbar's own title so that only the custom toolbar_title TextView shows
            // the app name.
            toolbar.setTitle("");
            setSupportActionBar(toolbar);
        }

        TextView tvToolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        tvToolbarTitle.setText(getString(R.string.app_name));
    }

    private void initDrawer() {
        // Ties the drawer to the toolbar's navigation icon; the two zeros fill the open and close
        // content-description resource arguments.
        drawerToggle = new ActionBarDrawerToggle(this,
                drawerLayout,
                toolbar,
                0,
                0) {

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // Called when a drawer has settled in a completely closed state
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // Called when a drawer has settled in a completely open state
            }
        };
        // Registering the toggle as the listener keeps the navigation icon in step with drawer
        // slides.
        drawerLayout.setDrawerListener(drawerToggle); // Drawer Listener

        navSwitchCompat = (SwitchCompat) findViewById(R.id.nav_switch);
        navTvSwitch = (TextView) findViewById(R.id.nav_tv_switch);
        // The checked state is set before the listener is attached, so restoring it does not write
        // preferences or touch the notification.
        navSwitchCompat.setChecked(isEnable);
        setSwitchColor(navSwitchCompat.isChecked());
        navSwitchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle updates the label and tint, persists the new state, and rebuilds the
                // notification with it when notifications are enabled.
                setSwitchColor(isChecked);
                pref.setBoolean("PREF_RECORD_CALLS", isChecked);
                if (isNotification) {
                    NotificationController.showNotification(MainActivity.this, isChecked, false);
                } else {
                    NotificationController.clearNotification(MainActivity.this);
                }
            }
        });

        rlGroupByDate = (RelativeLayout) findViewById(R.id.nav_group_by_date_container);
        rlGroupByDate.setOnClickListener(onClickListener);

        rlGroupByContact = (RelativeLayout) findViewById(R.id.nav_group_by_contact_container);
        rlGroupByContact.setOnClickListener(onClickListener);

        if (groupBy == Constants.GroupBy.DATE) {
            rlGroupByDate.setBackgroundColor(getResources().getColor(R.color.list_selected));
            rlGroupByContact.setBackgroundColor(Color.TRANSPARENT);
        } else {
            rlGroupByContact.setBackgroundColor(getResources().getColor(R.color.list_selected));
            rlGroupByDate.setBackgroundColor(Color.TRANSPARENT);
        }

        // A tap on the whole switch row reaches the nav_switch_container case, which flips the
        // switch and so fires the checked listener.
        findViewById(R.id.nav_switch_container).setOnClickListener(onClickListener);
        findViewById(R.id.nav_setting_container).setOnClickListener(onClickListener);
        findViewById(R.id.nav_shop_container).setOnClickListener(onClickListener);
        findViewById(R.id.nav_rate_container).setOnClickListener(onClickListener);
        findViewById(R.id.nav_share_container).setOnClickListener(onClickListener);
        findViewById(R.id.nav_more_container).setOnClickListener(onClickListener);
        findViewById(R.id.nav_policy_container).setOnClickListener(onClickListener);

        ((ImageView) findViewById(R.id.nav_iv8)).setColorFilter(Color.parseColor("#8b8b8b"));
    }

    /**
     * One listener for every drawer row, dispatched by view id.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.nav_switch_container:
                    // Only flips the state; saving it and updating the notification happen in
                    // onCheckedChanged.
                    navSwitchCompat.setChecked(!navSwitchCompat.isChecked());
                    break;

                case R.id.nav_group_by_date_container:
                    drawerLayout.closeDrawers();
                    // Checks the stored value rather than the groupBy field; tapping the row that
                    // is already selected only closes the drawer.
                    if (pref.getInt("PREF_GROUP_BY", Constants.GroupBy.DATE) != Constants.GroupBy.DATE) {
                        groupBy = Constants.GroupBy.DATE;
                        pref.setInt("PREF_GROUP_BY", Constants.GroupBy.DATE);
                        rlGroupByDate.setBackgroundColor(getResources().getColor(R.color.list_selected));
                        rlGroupByContact.setBackgroundColor(Color.TRANSPARENT);
                        //Refresh
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                refreshFragment();
                            }
                        }, 300);
                    }
                    break;

                case R.id.nav_group_by_contact_container:
                    drawerLayout.closeDrawers();
                    // Mirrors the date case: it acts only when the stored grouping is not already
                    // CONTACT.
                    if (pref.getInt("PREF_GROUP_BY", Constants.GroupBy.DATE) != Constants.GroupBy.CONTACT) {
                        groupBy = Constants.GroupBy.CONTACT;
                        pref.setInt("PREF_GROUP_BY", Constants.GroupBy.CONTACT);
                        rlGroupByContact.setBackgroundColor(getResources().getColor(R.color.list_selected));
                        rlGroupByDate.setBackgroundColor(Color.TRANSPARENT);
                        //Refresh
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                refreshFragment();
                            }
                        }, 300);
                    }
                    break;

                case R.id.nav_setting_container:
                    Intent intent_setting = new Intent(MainActivity.this, SettingMainActivity.class);
                    startActivity(intent_setting);
                    // AdmobUtils is asked to show a full ad only when FAN.showInterstitialAd()
                    // returns false.
                    if(!FAN.showInterstitialAd()){
                        AdmobUtils.showAdsFull(MainActivity.this);
                    }
                    break;

                case R.id.nav_shop_container:
                    CommonUtils.proApp(MainActivity.this);
                    break;

                case R.id.nav_rate_container:
                    CommonUtils.rateApp(MainActivity.this);
                    break;

                case R.id.nav_share_container:
                    CommonUtils.shareApp(MainActivity.this);
                    break;

                case R.id.nav_more_container:
                    CommonUtils.moreApp(MainActivity.this);
                    break;
                case R.id.nav_policy_container:
                    // Opens the policy page in whichever app handles ACTION_VIEW for that URI,
                    // going through the overridden startActivity so the slide transition and the
                    // delayed drawer close apply.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://policy.example/privacy"));
                    startActivity(intent);
                    break;
            }
        }
    };

    public void initViewPager() {

        // Creating The ViewPagerAdapter and Passing Fragment Manager, Titles fot the Tabs and Number Of Tabs.
        Titles[0] = getString(R.string.tab_inbox);
        Titles[1] = getString(R.string.tab_saved);
        // The adapter receives both tab titles and a count of 2.
        pagerAdapter = new ViewPagerAdapter(getSupportFragmentManager(), Titles, Numboftabs);

        // Assigning ViewPager View and setting the adapter
        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(pagerAdapter);

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Ends any open selection mode as soon as another page is selected.
                if (mActionMode != null) {
                    mActionMode.finish();
                    mActionMode = null;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Assiging the Sliding Tab Layout View
        tabs = (SlidingTabLayout) findViewById(R.id.tabs);
        tabs.setDistributeEvenly(true); // set true.To make the Tabs Fixed set this true, This makes the tabs Space Evenly in Available width

        // Setting Custom Color for the Scroll bar indicator of the Tab View
        tabs.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return getResources().getColor(R.color.tabIndicatorColor);
            }

        });

        // Setting the ViewPager For the SlidingTabsLayout
        tabs.setViewPager(pager);
    }

    public void initDrawerList() {
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Called after state restore so the navigation icon matches whether the drawer was
        // restored open or closed.
        drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Passes the new configuration to the toggle so its icon is redrawn for the new screen.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No items are inflated, so the options menu is allowed but empty.
        return true;
    }

    @Override
    public void onBackPressed() {
        // Until the user has rated, back builds a confirm dialog: confirming opens the rating page
        // and stores PREF_RATE so later presses use the double-press path, while quitting finishes
        // the activity.
        if (!isRate) {
            ConfirmDialog rateDialog = new ConfirmDialog(this, getString(R.string.dialog_rate), getString(R.string.str_ok), getString(R.string.str_quit));
            rateDialog.setOnConfirm(new ConfirmDialog.OnConfirmListener() {
                @Override
                public void onConfirm() {
                    CommonUtils.rateApp(MainActivity.this);
                    isRate = true;
                    pref.setBoolean("PREF_RATE", true);
                }

                @Override
                public void onCancel() {
                    finish();
                }
            });
        } else {
            // A second press inside the window performs the normal back action.
            if (doubleBackToExitPressedOnce) {
                super.onBackPressed();
                return;
            }

            this.doubleBackToExitPressedOnce = true;
            Toast.makeText(this, getString(R.string.toast_back_again_exit), Toast.LENGTH_SHORT).show();

            // Clears the flag after 2000 ms, so a first press followed by another 3 s later only
            // shows the toast again.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);
        }
    }

    @Override
    protected void onPause() {
        Log.d("TEST", "Main OnPause");
        super.onPause();
    }

    /**
     * Sets the label text and tints the thumb and track with a MULTIPLY filter; called once from
     * initDrawer and again on every toggle.
     */
    public void setSwitchColor(boolean isChecked){
        if (isChecked) {
            navTvSwitch.setText(getString(R.string.nav_sw_enabled));
            navSwitchCompat.getThumbDrawable().setColorFilter(getResources().getColor(R.color.nav_switch_thumb_on), PorterDuff.Mode.MULTIPLY);
            navSwitchCompat.getTrackDrawable().setColorFilter(getResources().getColor(R.color.nav_switch_track_on), PorterDuff.Mode.MULTIPLY);
        } else {
            navTvSwitch.setText(getString(R.string.nav_sw_disabled));
            navSwitchCompat.getThumbDrawable().setColorFilter(getResources().getColor(R.color.nav_switch_thumb_off), PorterDuff.Mode.MULTIPLY);
            navSwitchCompat.getTrackDrawable().setColorFilter(getResources().getColor(R.color.nav_switch_track_off), PorterDuff.Mode.MULTIPLY);
        }
    }

    /**
     * Every start from this activity passes through here, including the restart in
     * restartActivity.
     */
    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // restartActivity passes getIntent() itself, which takes this branch so the restart uses
        // the hold_short animation instead of a slide.
        if (intent.equals(getIntent())) {
            overridePendingTransition(R.anim.hold_short, R.anim.hold_short);
        } else {
            overridePendingTransition(R.anim.slide_in_left, R.anim.hold_medium);

            // Closes the drawer 300 ms after the launch, so it is shut when the user returns.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (drawerLayout!=null) {
                        drawerLayout.closeDrawers();
                    }
                }
            }, 300);
        }
    }

    /**
     * Tells the pager adapter its data changed; the group-by handlers call it after saving the new
     * grouping.
     */
    public void refreshFragment() {
        pagerAdapter.notifyDataSetChanged();
    }

    /**
     * Stores the action mode so onPageSelected can finish it on a tab change.
     */
    public void setActionMode(ActionMode actionMode) {
        mActionMode = actionMode;
    }

    @Override
    protected void onResume() {
        // A language changed on another screen differs from selectedLanguage, so the activity
        // restarts to pick it up.
        if (!pref.getString("PREF_LANGUAGE", getDeviceLanguage()).equals(selectedLanguage)) {
            restartActivity();
        }
        isNotification = pref.getBoolean("PREF_NOTIFICATION", false);

        super.onResume();
    }

    /**
     * After 400 ms, finishes and relaunches with the same launch Intent, which makes onCreate run
     * again and read the new language.
     */
    private void restartActivity() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = getIntent();
                finish();
                startActivity(intent);
            }
        }, 400);
    }

    /**
     * The language code is kept only if it is a key of Constants.languageMap; otherwise
     * Constants.LANGUAGE_DEFAULT is returned.
     */
    public String getDeviceLanguage() {
        Log.d("TEST", "Set locale: getDeviceLanguage");
        String language = Locale.getDefault().getLanguage();
        if (!Constants.languageMap.containsKey(language)) {
            language = Constants.LANGUAGE_DEFAULT;
        }
        return language;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a cancel from the PIN screen closes the app. A missing passcode returns
        // RESULT_FIRST_USER, which is not RESULT_CANCELED, so the main screen stays open.
        if (requestCode == PasswordActivity.REQ_OPEN_APP && resultCode == RESULT_CANCELED) {
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}
