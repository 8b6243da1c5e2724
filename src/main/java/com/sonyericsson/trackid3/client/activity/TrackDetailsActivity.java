/*
 * Shows one identified track and lets the user mark it as a favourite, delete it from history or
 * like it on Facebook. onCreate builds the views and ads. When the market settings enable
 * Facebook, it also obtains a FacebookManager, whose answers come back through the FacebookUI
 * callbacks implemented here; otherwise a favourite star is shown instead. onResume and
 * onNewIntent read the track and flags from intent extras and from static holders in other
 * activities, then pass them to the shared TrackDetailsView. The like button, the warning dialog
 * and login all lead to like or unlike, whose spinner is hidden again by trackLiked, trackUnliked,
 * trackIsLiked or facebookError.
 */
package com.sonyericsson.trackid3.client.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sonyericsson.trackid3.client.R;
import com.sonyericsson.trackid3.client.helper.MarketHelper;
import com.sonyericsson.trackid3.client.model.android.ApplicationManager;
import com.sonyericsson.trackid3.client.model.android.cache.Storage;
import com.sonyericsson.trackid3.client.model.android.helper.HistoryHelper;
import com.sonyericsson.trackid3.client.model.android.manager.facebook.FacebookManager;
import com.sonyericsson.trackid3.client.model.android.manager.facebook.FacebookUI;
import com.sonyericsson.trackid3.client.model.android.manager.toasts.AdaptivToastManager;
import com.sonyericsson.trackid3.client.model.domain.MediaItem;
import com.sonyericsson.trackid3.client.model.domain.TrackItem;
import com.sonyericsson.trackid3.client.model.domain.ads.AdLocation;
import com.sonyericsson.trackid3.client.utils.DialogContainer;
import com.sonyericsson.trackid3.client.utils.MessageUtils;
import com.sonyericsson.trackid3.client.utils.ThemeSelector;
import com.sonyericsson.trackid3.client.view.AdsView;
import com.sonyericsson.trackid3.client.view.TrackDetailsView;
import com.sonyericsson.trackid3.client.view.handler.MenuHandler;

/**
 * This class is responsible for the behavior of the TrackDetails screen.
 */
public class TrackDetailsActivity extends Activity implements View.OnClickListener, FacebookUI {
    // ///////////////////////////////////////////////////////////////////////////////
    // Static data.
    // ///////////////////////////////////////////////////////////////////////////////

    public static final String FAVOURITE = "favourite";
    /**
     * Together with FAVOURITE, these are intent-extra keys; extractTrackToDisplay reads three
     * booleans and onCreate reads the PUBLICID string.
     */
    public static final String ARTIST = "artist";
    public static final String HISTORY = "history";
    public static final String PUBLICID = "publicid";

    /**
     * Debug
     */
    public static final boolean DOLOG = false;

    // ///////////////////////////////////////////////////////////////////////////////
    // Instance data.
    // ///////////////////////////////////////////////////////////////////////////////

    private TrackDetailsView trackDetailsView;

    /**
     * Set from the FAVOURITE extra; when false the star is hidden, when true its state is loaded
     * from the history database.
     */
    private boolean isFavsEnabled;

    /**
     * Set from the HISTORY extra; the delete button stays visible only when this is true.
     */
    private boolean isFromHistory;

    /**
     * Static, so the value from the most recent extraction is shared by every instance and read
     * through isArtistEnabled().
     */
    private static boolean isArtistEnabled;

    /**
     * Only assigned when Facebook is disabled, so every use is guarded by a null check.
     */
    private ImageView favStar = null;

    private Button	mDelete = null;

    /**
     * Kept as a field so the delete dialog's button listeners can dismiss it; it is assigned
     * before show(), so it is non-null whenever a button is clicked.
     */
    private AlertDialog mDialog = null;

    private AdsView mAdsView = null;

    /**
     * Only assigned when Facebook is enabled; it starts hidden and likeAllowed makes it visible.
     */
    private ImageButton mFacebookButton;
    private FacebookManager mFacebookManager;
    private SharedPreferences mPrefs;
    /**
     * Filled by extractTrackToDisplay and updated by the favourite and like callbacks.
     */
    private TrackItem mTrackItem;
    /**
     * Name of the private preferences file, and the key inside it that remembers the "don't ask
     * again" choice of the Facebook warning dialog.
     */
    private final String STORAGE_NAME = "TrackID3";
    private final String FACE_STORAGE = "facebookwarn";

    // ///////////////////////////////////////////////////////////////////////////////
    // Activity lifecycle methods.
    // ///////////////////////////////////////////////////////////////////////////////

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
            // The theme must be applied before super.onCreate and setContentView, or the inflated
            // views would not pick it up.
            ThemeSelector.setTheme(this);
            super.onCreate(savedInstanceState);
            log("onCreate()");
            log("initialize TrackDetailsView");
            setContentView(R.layout.track_details);

            // For right-to-left markets the window title is right-aligned; the title view may not
            // exist, hence the null check.
            if (MarketHelper.getInstance().isReverseWritting()) {
                TextView tv = (TextView) getWindow().findViewById(android.R.id.title);
                if (tv != null) {
                    tv.setGravity(Gravity.RIGHT);
                }
            }
            MarketHelper.getInstance().setAutoDirectionality(
                    (ScrollView) findViewById(R.id.scroll_track_details));

            // TrackDetailsView is a shared instance, so it is re-initialised with this activity
            // each time the screen is created.
            trackDetailsView = TrackDetailsView.getInstance();
            trackDetailsView.init(this, false);

            mDelete = (Button) findViewById(R.id.ti_button_delete);
            mDelete.setOnClickListener(this);

            // Without an initialised ApplicationManager there are no ads and no FacebookManager,
            // so the screen closes at once.
            if (ApplicationManager.getInstance().isInitialized()) {
                mAdsView = new AdsView(this, findViewById(R.id.ads_frame));
                mAdsView.getAds(AdLocation.TRACKDETAIL_LOC, false);

                if (MarketHelper.getInstance().isFacebookEnabled()) {
                    log("Facebook enabled");
                    mPrefs = getSharedPreferences(STORAGE_NAME, Context.MODE_PRIVATE);
                    mFacebookButton = (ImageButton) findViewById(R.id.like_button);
                    mFacebookButton.setVisibility(View.GONE);
                    mFacebookButton.setOnClickListener(this);

                    //Hide the progress bar
                    updateFacebookProgress(false);

                    // The PUBLICID extra is only logged by showFacebookStatus; the actual like
                    // checks use mTrackItem's public id once onResume has set it.
                    String id = getIntent().getExtras().getString(PUBLICID);
                    showFacebookStatus(id);

                } else {
                    //facebook is not enabled
                    favStar = (ImageView)findViewById(R.id.favorite);
                    favStar.setVisibility(View.VISIBLE);
                    favStar.setOnClickListener(this);
                    }
            } else {
                log("ApplicationManager is not properly initialized! Leave this activity!");
                finish();
            }
    }

    @Override
	protected void onDestroy() {
		// Each helper is cancelled and dropped so that late work or callbacks no longer reach this
		// finished activity.
		super.onDestroy();
		if (mAdsView != null) {
			mAdsView.cancel();
			mAdsView = null;
		}
		if (trackDetailsView != null) {
			trackDetailsView.cancel();
			trackDetailsView = null;

		}
		if (mFacebookManager != null) {
            log("calling cancel on facebook manager.");
			mFacebookManager.cancel();
			mFacebookManager = null;
		}
	}

	@Override
    protected void onResume() {
        super.onResume();
        log("onResume()");
        // When the widget has asked for auto-start, this screen steps aside so recording can
        // begin.
        if (MainActivity.isAutoStartEnabled()) {
            log("Call from widget, finish activity to start recording");
            finish();
            return;
        }
        // The track is re-read on every resume because it comes from static holders in other
        // activities that can change while this one is paused.
        final boolean ok = extractTrackToDisplay(getIntent());
        if (!ok) {
            finish();
            return;
        } else {
            trackDetailsView.showTrackDetails(mTrackItem, isFromHistory);
        }
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        log("onNewIntent()");
        // Re-extracts from the new intent and closes the screen if no track is available.
        final boolean ok = extractTrackToDisplay(intent);
        if (!ok) {
            finish();
            return;
        }
    }

    @Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.favorite:
			toggleFavorite();
			break;
		case R.id.ti_button_delete:
			// The confirmation dialog is rebuilt on every click rather than cached through
			// showDialog.
			AlertDialog.Builder builder = new AlertDialog.Builder(
					TrackDetailsActivity.this);
            // Right-to-left markets get a right-aligned TextView as custom content, because
            // setMessage offers no gravity control.
            if (MarketHelper.getInstance().isReverseWritting()) {
                TextView text = new TextView(getApplicationContext());
                text.setText(R.string.ti_popup_delete_confirmation_txt);
                text.setTextSize(18);
                text.setGravity(Gravity.RIGHT);
                builder.setView(text);
            } else {
                builder.setMessage(R.string.ti_popup_delete_confirmation_txt);
            }

			builder.setPositiveButton(R.string.ti_button_yes_txt,
					new DialogInterface.OnClickListener() {
						public void onClick(
								final DialogInterface dialog, final int id) {
							// The choice is reported only through the
							// HistoryActivity.RESULT_DELETE result code; nothing is removed from
							// storage here.
							setResult(HistoryActivity.RESULT_DELETE);
							mDialog.dismiss();
							TrackDetailsActivity.this.finish();
						}
					});

			builder.setNegativeButton(R.string.ti_button_no_txt,
					new DialogInterface.OnClickListener() {
						public void onClick(
								final DialogInterface dialog, final int id) {
							mDialog.dismiss();
						}
					});

			// A dialog must not be shown while the activity is finishing, since its window would
			// be leaking.
			if (builder != null && (isFinishing() == false)) {
				mDialog = builder.create();
				mDialog.setCanceledOnTouchOutside(false);
				mDialog.show();
			}
			break;
        case R.id.like_button:

            boolean airplaneModeOn;
            // Airplane mode is read from system settings, with 0 (off) as the default when the
            // value is missing.
            if (Settings.System.getInt(getContentResolver(),
                    Settings.System.AIRPLANE_MODE_ON, 0) == 1) {
                airplaneModeOn = true;
            } else {
                airplaneModeOn = false;
            }
            if (airplaneModeOn) {
                // The flight-mode error goes through a MenuHandler message carrying the error
                // text, instead of being shown directly.
                MenuHandler mHandler = new MenuHandler();
                mHandler.setActivity(TrackDetailsActivity.this);
                Message msg = MessageUtils.getMessage(
                        MenuHandler.SHOW_ERROR,
                        (String) getText(R.string.ti_popup_error_msg_flightmode_txt));

                mHandler.sendMessage(msg);
            } else {
                log("not in airplane mode");

                // if logged in and the track is already liked, then unlike the
                // track.
                if (mTrackItem != null && mFacebookManager != null
                        && mFacebookManager.isLoggedIn()) {
                    // like or unlike the track
                    if (mTrackItem.isFavorite()) {
                        log("the track will be unliked");
                        unlike(mTrackItem.getPublicId());
                    } else {
                        // check if the "dont ask again" checkbox has been
                        // ticked
                        if (!mPrefs.getBoolean(FACE_STORAGE, false)) {
                            if (isFinishing() == false) {
                                showDialog(DialogContainer.FACEBOOK_WARNING);
                            }
                        } else {
                            log("The track will be liked");
                            like(mTrackItem.getPublicId());
                        }
                    }
                } else {
                    // if not logged in, user must click once to get the warning
                    // dialog or twice to be asked for login credentials, in case
                    // he checked the "Don't ask again" checkbox.
                    if (mFacebookManager != null && !mFacebookManager.isLoggedIn()) {
                        // Not logged in: the first tap on an unliked track shows the warning, and
                        // its OK button starts login. If the warning is suppressed, or the track
                        // is already a favourite, login starts directly, and loggedIn then likes
                        // or unlikes.
                        if (!mPrefs.getBoolean(FACE_STORAGE, false) && !mTrackItem.isFavorite()) {
                            if (isFinishing() == false) {
                                showDialog(DialogContainer.FACEBOOK_WARNING);
                            }
                        } else {
                            if (mFacebookManager != null
                                    && !mFacebookManager.isLoggedIn()) {
                                log("Logging in");
                                mFacebookManager.login();
                            }
                        }
                    }
                }
            }
            break;
		default:
			break;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		log("onCreateDialog with ID = " + id);
		Dialog dialog = null;

		if (id == DialogContainer.FACEBOOK_WARNING) {
			LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = li.inflate(R.layout.facebook_warn, null);
			TextView message = (TextView)layout.findViewById(R.id.message);
			message.setText(getApplicationContext().getString(R.string.ti_confirm_message_txt));
            message.setTextSize(18);
            if (MarketHelper.getInstance().isReverseWritting()) {
                message.setGravity(Gravity.RIGHT);
            }
            // Final so the button listeners can read it; it is reset to unchecked after either
            // button because the cached dialog keeps its state.
            final CheckBox chBox = (CheckBox) layout.findViewById(R.id.checkbox);

			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			builder.setView(layout);
			builder.setPositiveButton(R.string.ti_button_ok_txt,
					new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface dialog,
								final int id) {
							SharedPreferences.Editor editor = mPrefs.edit();
							// The checkbox state is saved before acting. Example: ticked plus OK
							// stores true, and later taps on an unliked track skip this dialog.
							editor.putBoolean(FACE_STORAGE, chBox.isChecked());
							editor.commit();
							if (mFacebookManager != null) {
								// Already logged in means the like can be sent now; otherwise
								// login runs first and the loggedIn callback sends the like.
								if (mFacebookManager.isLoggedIn()) {
									like(mTrackItem.getPublicId());
								} else {
									mFacebookManager.login();
								}
							}
							chBox.setChecked(false);
							dialog.dismiss();
						}
						});
			
            builder.setNegativeButton(R.string.ti_button_cancel_txt,
					new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface dialog,
								final int id) {
							chBox.setChecked(false);
							dialog.dismiss();
						}
					});
			builder.setTitle(R.string.ti_like_this_on_facebook_txt);
			dialog = builder.create();
			dialog.setCanceledOnTouchOutside(false);
		} else if (id == DialogContainer.LOAD) {
			log("Creating load dialog");
			LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = li.inflate(R.layout.spinner_dialog, null);
	
			dialog = new Dialog(this);

			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.setContentView(layout);
					dialog.setCancelable(false);
					dialog.setCanceledOnTouchOutside(false);
				}
				return dialog;
    }

  /**
   * Reads the stored favourite flag for the track from the history database, then mirrors it in
   * the star image and in mTrackItem. A null or empty id skips everything, leaving the star
   * unchanged.
   */
  private void displayFavorite(){
		if ((mTrackItem != null) && (mTrackItem.getId() != null) && !mTrackItem.getId().equals("")) {
		HistoryHelper hh = new HistoryHelper(this.getApplicationContext()
				.getContentResolver());
			boolean isFavorite = hh.getFavoriteValueForTrack(mTrackItem);

            log("is track favourite? : " + isFavorite);

            if (isFavorite) {
                favStar.setImageResource(android.R.drawable.btn_star_big_on);
            } else {
                favStar.setImageResource(android.R.drawable.btn_star_big_off);
            }
            favStar.setFocusable(true);
            mTrackItem.setFavorite(isFavorite);		
		}
	}

        /**
         * Flips the in-memory flag and the star, then writes the item back through HistoryHelper,
         * which updates an existing row or inserts a new one. Tracks without an id are ignored.
         */
        private void toggleFavorite() {

                if ((mTrackItem != null) && (mTrackItem.getId() != null) && !mTrackItem.getId().equals("")) {
                        // The result code and HistoryActivity's static flag let the history list
                        // know that favourites changed.
                        setResult(HistoryActivity.RESULT_FAVORITE);
                        HistoryActivity.setAddedAsFavourite(true);
                        if (mTrackItem.isFavorite()) {
                                favStar.setImageResource(android.R.drawable.btn_star_big_off);
                                mTrackItem.setFavorite(false);
                        } else {
                                favStar.setImageResource(android.R.drawable.btn_star_big_on);
                                mTrackItem.setFavorite(true);
                                // The "favoriteNumberOfDisplays" counter only grows when a
                                // favourite is added, never when one is removed. Example: a stored
                                // 2 becomes 3.
                                Storage.set(this, "favoriteNumberOfDisplays", (Storage.getInt(this, "favoriteNumberOfDisplays")+1));
                        }

                        MediaItem mediaItem = new MediaItem();
                        mediaItem.setTrackItem(mTrackItem);

                        HistoryHelper hh = new HistoryHelper(this.getContentResolver());
                        hh.updateFavoriteOrInsertMediaItem(mediaItem);
                }
        }

    /**
     * Extract TrackItem to display from Intent
     * 
     * @param intent The intent to process.
     * @return true if extraction was ok
     */
    private boolean extractTrackToDisplay(final Intent intent) {
        boolean ok = false;
        log("extractTrackToDisplay() - Intent=" + intent);
        // The intent must carry extras; each missing boolean key reads as false.
        isFromHistory = intent.getExtras().getBoolean(HISTORY);
        isFavsEnabled = intent.getExtras().getBoolean(FAVOURITE);
        setIsArtistEnabled(intent.getExtras().getBoolean(ARTIST));

        // The ARTIST flag picks the source of the track: MainActivity's global item when true,
        // ArtistInfoActivity's item otherwise.
        if (isArtistEnabled()) {
            mTrackItem = MainActivity.getGlobalTrackItem();
        } else {
            mTrackItem = ArtistInfoActivity.getArtistTrackItem();
        }
        
        // With no track there is nothing to show, so the activity closes and false is returned,
        // letting callers skip showTrackDetails.
        if (mTrackItem == null) {
            this.finish();
            return ok;
        }
        Log.i("TrackDetails: ", " " + mTrackItem);

        if (isFavsEnabled && favStar != null) {
            displayFavorite();
        }
        if (!isFromHistory) {
            mDelete.setVisibility(View.GONE);
        }
        if (!isFavsEnabled && favStar != null) {
            favStar.setVisibility(View.GONE);
        }
        // Starts a like-permission check only when none is pending; likeAllowed clears hasChecked
        // again once a track is loaded.
        if (MarketHelper.getInstance().isFacebookEnabled() && mFacebookManager != null
                && !hasChecked) {
            hasChecked = true;
            mFacebookManager.isLikeAllowed();
        }

        log("Navigated from chart: " + !isFromHistory);

        ok = true;
        return ok;
    }



    /**
     * DOLOG is a compile-time false constant, so this body never runs; when enabled, the tag
     * carries the class name and the current thread id.
     */
    private void log(final String message) {
        if (DOLOG) {
            Thread t = Thread.currentThread();
            long id = t.getId();
            String tId = " " + id;
            Log.d(this.getClass().getSimpleName() + tId, " " + message);
        }
    }

    public static boolean isArtistEnabled() {
        return isArtistEnabled;
    }

    private static void setIsArtistEnabled(final boolean isArtistEnabled) {
        TrackDetailsActivity.isArtistEnabled = isArtistEnabled;
    }

    

    // We need to catch this contextual intent to be able to route it to facebook
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        // Facebook login returns its result to this activity, so the result is forwarded for the
        // manager to finish authorisation.
        super.onActivityResult(requestCode, resultCode, data);
        log("got callback from facebook");
        if (mFacebookManager != null) {
            mFacebookManager.authorizeCallback(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu is rebuilt each time it opens. Returning false when not logged in means no menu
        // appears, so logout is only offered to logged-in users.
        menu.clear();
        if (mFacebookManager != null && mFacebookManager.isLoggedIn()) {
            getMenuInflater().inflate(R.menu.trackdetails_menu, menu);
            return true;
        } else {
            return false;
        }
    }

    /**
     * This method presents an option in the options list menu
     * to the user.
     * @param menuId The menu id
     * @param menu The menu to which the new option is to be
     * added
     * @return true if a menu item was added
     */
    protected boolean addMenuOption(int menuId, Menu menu) {
        // Adds the logout entry at order 1 for R.id.logout and reports false for any other id,
        // leaving the menu unchanged.
        boolean resultOk = true;
        
        switch (menuId) {
        
        case R.id.logout:
            menu.add(0, R.id.logout, 1, R.string.ti_logout_option_menu_txt);
            break;
        
        default:resultOk = false;
            break;
        }
        return resultOk;
    }
    
    /**
     * Handles selections from the options list menu
     * 
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
        case R.id.logout:

            boolean airplaneModeOn;
            if (Settings.System.getInt(getContentResolver(),
                    Settings.System.AIRPLANE_MODE_ON, 0) == 1) {
                airplaneModeOn = true;
            } else {
                airplaneModeOn = false;
            }
            // The same flight-mode check as the like button; no logout is attempted while offline.
            if (airplaneModeOn) {
                MenuHandler mHandler = new MenuHandler();
                mHandler.setActivity(TrackDetailsActivity.this);
                Message msg = MessageUtils.getMessage(
                        MenuHandler.SHOW_ERROR,
                        (String) getText(R.string.ti_popup_error_msg_flightmode_txt));

                mHandler.sendMessage(msg);
            } else {
                if (isFinishing() == false) {
                    // The spinner blocks the screen while logout runs on a separate thread;
                    // loggedOut or facebookError removes it.
                    showDialog(DialogContainer.LOAD);
                    Thread t = new Thread(new Runnable() {
                        public void run() {
                            if (mFacebookManager != null) {
                                mFacebookManager.logout();
                            }
                        }
                    });
                    t.start();
                }
            }
            break;
        }
        // All items, logout included, still reach the superclass handler, whose return value is
        // passed back.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Guarded because mFacebookButton exists only when Facebook is enabled.
     */
    private void enableLikeButton(boolean isEnabled) {
        if (mFacebookButton != null) {
            if (isEnabled) {
                mFacebookButton.setVisibility(View.VISIBLE);
            } else {
                mFacebookButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Unlike enableLikeButton there is no null check, so it is called only from paths where the
     * button was assigned. A liked track shows the unlike image, and the reverse.
     */
    private void updateLikeButton(boolean isliked) {
        // logged in and track was liked already
        if (isliked) {
            mFacebookButton.setImageResource(R.drawable.fbi_unlike_button);
        } else {
            mFacebookButton.setImageResource(R.drawable.fbi_like_button);
        }
    }

    public void showFacebookStatus(String publicId) {
        log("publicID: " + publicId);
        // This activity is both the context and the FacebookUI that receives the manager's
        // callbacks.
        mFacebookManager = ApplicationManager.getInstance().getFacebookManager(
                this, this);
        
        if (mFacebookManager != null) {
            if (MarketHelper.getInstance().isFacebookEnabled() && !hasChecked) {
                hasChecked = true;
                mFacebookManager.isLikeAllowed();
            }
        }
    }

        @Override
        public void facebookError(int errorCode, String errorMsg) {
            log("facebook error, code " + errorCode + " , msg: " + errorMsg);
            // Any error ends the pending request, so the spinner is hidden first.
            updateFacebookProgress(false);
        switch (errorCode) {
            case 60001:
            AdaptivToastManager.getInstance().showToast(
                    AdaptivToastManager.FAVORITE_TOAST, getString(R.string.ti_like_fail_txt));
                break;
            // Each known code shows its own failure toast through the favourite toast channel.
            case 60002:
            AdaptivToastManager.getInstance().showToast(
                    AdaptivToastManager.FAVORITE_TOAST, getString(R.string.ti_unlike_fail_txt));
                break;
            // There is no break after this toast, so control falls into default and also hides the
            // like button.
            case 60003:
            AdaptivToastManager.getInstance().showToast(
                    AdaptivToastManager.FAVORITE_TOAST, getString(R.string.ti_like_status_fail_txt));
                
            // Unknown codes, and code 60003, hide the like button and show no toast.
            default:
                enableLikeButton(false);
                break;
            case 60005:
            AdaptivToastManager.getInstance().showToast(
                    AdaptivToastManager.FAVORITE_TOAST, getString(R.string.ti_login_error_txt));
                break;
            case 60006:
                // removeDialog, not dismiss, drops the cached spinner so the next
                // showDialog(DialogContainer.LOAD) builds a fresh one.
                removeDialog(DialogContainer.LOAD);
                // The toast is posted to the UI thread because this callback can arrive from the
                // logout thread started in onOptionsItemSelected.
                runOnUiThread(new Runnable() {

                    public void run() {

            AdaptivToastManager.getInstance().showToast(
                    AdaptivToastManager.FAVORITE_TOAST, getString(R.string.ti_logout_error_txt));

                    }
                });
                break;

            }
        }

        /**
         * Shared by extractTrackToDisplay, showFacebookStatus and likeAllowed, so that only one
         * isLikeAllowed request is started until an answer comes back for a loaded track.
         */
        private boolean hasChecked = false;
        @Override
        public void likeAllowed(boolean isAllowed) {

            log("likes are " + (isAllowed ? "allowed" : "not allowed"));
            // If the answer arrives while no track is loaded yet, nothing changes and hasChecked
            // stays set.
            if (mTrackItem != null) {
                if (isAllowed && mFacebookManager != null
                        && mFacebookManager.isLoggedIn()) {
                    // When logged in, the real like state is fetched from Facebook; the spinner
                    // stays until trackIsLiked or facebookError.
                    mFacebookManager.isLiked(mTrackItem.getPublicId());
                updateFacebookProgress(true);
                }
                if (isAllowed && trackDetailsView != null) {
                    enableLikeButton(true);
                    // The button is shown at once using the local favourite flag; trackIsLiked may
                    // correct it later.
                    updateLikeButton(mTrackItem.isFavorite());
                }
                hasChecked = false;
            }
        }

    @Override
    public void loggedIn() {
        log("We are logged in to facebook.");
        // Login was started by a tap on the like button or by the warning dialog, so the pending
        // action resumes here: a favourite is unliked, anything else is liked.
        if (mTrackItem.isFavorite()) {
            unlike(mTrackItem.getPublicId());
        } else {
            like(mTrackItem.getPublicId());
        }
    }

    @Override
    public void loggedOut() {
        // The spinner is removed rather than dismissed, and the toast is posted to the UI thread,
        // because logout runs off the main thread.
        removeDialog(DialogContainer.LOAD);
        runOnUiThread(new Runnable() {

            public void run() {

                AdaptivToastManager.getInstance().showToast(
                        AdaptivToastManager.FAVORITE_TOAST, getString(R.string.ti_logout_toast_txt));

            }
        });
        // The "don't ask again" choice is cleared, so the warning dialog returns for the next
        // user.
        mPrefs = getSharedPreferences(STORAGE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putBoolean(FACE_STORAGE, false);
        editor.commit();
    }

    @Override
    public void trackIsLiked(boolean Liked) {
        log("trackIsLiked " + Liked);
        // The answer to the isLiked query started in likeAllowed; it updates both the favourite
        // flag and the button image to match the state on Facebook.
        updateFacebookProgress(false);
        mTrackItem.setFavorite(Liked);
        updateLikeButton(Liked);
        mTrackItem.setFavorite(Liked);
    }

    @Override
    public void trackLiked() {
        log("trackLiked ");
        // The track now counts as a favourite, so the next tap on the button unlikes it.
        updateLikeButton(true);
        mTrackItem.setFavorite(true);
        AdaptivToastManager.getInstance().showToast(
                AdaptivToastManager.FAVORITE_TOAST, getString(R.string.ti_like_music_txt));
        updateFacebookProgress(false);
    }

    @Override
    public void trackUnliked() {
        log("trackUnliked ");
        // Clears the favourite flag, so the next tap likes the track again.
        mTrackItem.setFavorite(false);
        updateLikeButton(false);
        AdaptivToastManager.getInstance().showToast(
                AdaptivToastManager.FAVORITE_TOAST, getString(R.string.ti_unlike_music_txt));
        updateFacebookProgress(false);
    }

    /**
     * The spinner is shown before the request and is hidden by trackLiked or facebookError.
     */
    private void like(String publicId) {
        updateFacebookProgress(true);
        if (mFacebookManager != null) {
            mFacebookManager.like(publicId);
        }
    }

    /**
     * Mirror of like; trackUnliked or facebookError hides the spinner again.
     */
    private void unlike(String publicId) {
        updateFacebookProgress(true);
        if (mFacebookManager != null) {
            mFacebookManager.unlike(publicId);
        }
    }

    private void updateFacebookProgress(boolean visible) {
        log("updateFacebookProgress: " + visible);
        // The progress bar may be absent from the layout, in which case nothing changes.
        ProgressBar p = (ProgressBar) findViewById(R.id.progress);
        if (p != null) {
			if (visible) {
				p.setVisibility(View.VISIBLE);
			} else {
				p.setVisibility(View.GONE);
			}
		}
    }

}
