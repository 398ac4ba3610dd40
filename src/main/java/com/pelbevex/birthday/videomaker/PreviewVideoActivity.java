/*
 * Plays back a finished video whose path comes in the Config.SENT_PATH intent extra. It shows the
 * folder where videos are saved and offers share buttons plus a banner ad. A BeePlayerController
 * is built from the parsed URI, the surface view, the status view and the progress bar. Lifecycle
 * hooks keep one controller: onResume calls setOnResum, while onPause, onDestroy and back call
 * releasePlayer. Back and the toolbar arrow both go through onBackPressed.
 */
package com.pelbevex.birthday.videomaker;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelbevex.birthday.videomaker.player.BeePlayerController;
import com.pelbevex.birthday.videomaker.ultil.Config;
import com.pelbevex.mylibs.ConfigLibs;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;

public class PreviewVideoActivity extends BaseAppCompat implements View.OnClickListener {

	private static final String TAG = PreviewVideoActivity.class.getSimpleName();
	private LinearLayout mIvStatus;
	private BeePlayerController mPlayer;
	private ProgressBar progressBarDuration;
	private SurfaceView mSurfaceView;
	private String pathVideo;
	private Uri contentUri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ConfigLibs.init(this);
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_preview_video);

		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_chevron_left_black_50dp);
		}
		toolbar.setTitle(getResources().getString(R.string.preview_activity_name));

		RelativeLayout mRlayout = findViewById(R.id.rlPlayerVideo);
		// The player box is a square two-thirds of the screen width, using integer division first.
		// For example, 1080 gives 360*2 = 720 and 1000 gives 333*2 = 666.
		mRlayout.getLayoutParams().height = ConfigLibs.SCREENWIDTH / 3 * 2;
		mRlayout.getLayoutParams().width = ConfigLibs.SCREENWIDTH / 3 * 2;

		mSurfaceView = findViewById(R.id.surfaceView);
		mSurfaceView.setOnClickListener(this);

		mIvStatus = findViewById(R.id.iv_play_status);
		mIvStatus.setOnClickListener(this);

		progressBarDuration = findViewById(R.id.progressBarDuration);

		TextView tvPath = findViewById(R.id.tvPath);

		Intent senData = getIntent();
		if (senData != null) {
			pathVideo = senData.getStringExtra(Config.SENT_PATH);
			// contentUri must be set before setupPlayer, which passes it to the controller.
			contentUri = Uri.parse(pathVideo);
			setupPlayer();
			// The label shows the save folder built from Config constants, not the exact file
			// path.
			tvPath.setText(getString(R.string.video_save_des) + Config.PATH_FOLDER + Config.PATH_VIDEO + "/");

			// notify media send
			updateMedia(pathVideo);
		}

		findViewById(R.id.btnShareFace).setOnClickListener(this);
		findViewById(R.id.btnShareInsta).setOnClickListener(this);
		findViewById(R.id.btnShareYoutube).setOnClickListener(this);
		findViewById(R.id.btnShareMore).setOnClickListener(this);

		initBannerAds();

		// The argument 1 is passed unchanged to showDialogRateRadom.
		showDialogRateRadom(1);
	}

	/**
	 * Needs contentUri and all three views assigned first; preparePlayer is called right after
	 * building the controller.
	 */
	private void setupPlayer() {
		mPlayer = new BeePlayerController(this, contentUri, mSurfaceView, mIvStatus, progressBarDuration);
		mPlayer.preparePlayer();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// A tap on the video or on the status view toggles pause/resume.
		case R.id.surfaceView:
			mPlayer.pauseResumeVideo();
			break;
		case R.id.iv_play_status:
			mPlayer.pauseResumeVideo();
			break;

		case R.id.btnShareFace:
			// Share buttons do nothing when no path was received. Each one sends the app name and
			// a store link built from ConfigLibs.linkPlay plus the package name; the Config
			// constant selects the target.
			if (pathVideo != null) {
				sentVideoShare(pathVideo, getString(R.string.app_name),
						ConfigLibs.linkPlay + getPackageName(), Config.FACE);
			}
			break;
		case R.id.btnShareInsta:
			if (pathVideo != null) {
				sentVideoShare(pathVideo, getString(R.string.app_name),
						ConfigLibs.linkPlay + getPackageName(), Config.INSTA);
			}
			break;
		case R.id.btnShareYoutube:
			if (pathVideo != null) {
				sentVideoShare(pathVideo, getString(R.string.app_name),
						ConfigLibs.linkPlay + getPackageName(), Config.YOUTU);
			}
			break;
		case R.id.btnShareMore:
			// The generic share goes through shareImageAndText instead of sentVideoShare.
			if (pathVideo != null) {
				shareImageAndText(pathVideo, getString(R.string.app_name),
						ConfigLibs.linkPlay + getPackageName());
			}
			break;

		}
	}

	private void initBannerAds() {
		// The banner uses MEDIUM_RECTANGLE size with an AdListener that does nothing extra.
		addAdmobBaner(R.id.admobBanner, Config.ADMOB_BANNER, AdSize.MEDIUM_RECTANGLE, new AdListener());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onPause releases the player but the same controller object is kept, and setOnResum is
		// called on it each time the screen returns to the foreground.
		if (mPlayer != null) {
			mPlayer.setOnResum();
		}
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mPlayer != null) {
			mPlayer.releasePlayer();
		}
	}

	@Override
	protected void onDestroy() {
		// The player is released before super.onDestroy, while the activity's views still exist.
		if (mPlayer != null) {
			mPlayer.releasePlayer();
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// The player is released before the default back handling finishes the activity.
		if (mPlayer != null) {
			mPlayer.releasePlayer();
		}
		super.onBackPressed();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The arrow reuses onBackPressed so the release happens; the case then falls through to
		// the superclass result.
		case android.R.id.home:
			onBackPressed();
			break;
		}
		return super.onOptionsItemSelected(item);
	}
}
