/*
 * A screen that lists the device's audio tracks, lets the user preview one, and returns RESULT_OK
 * from Apply or RESULT_CANCELED from back or the home arrow. loadAllSongs registers a callback
 * with PhoneMediaControl and asks it for the list. The callback swaps in the new songList,
 * refreshes the inner adapter and syncs the bottom bar. The adapter reads the shared songList
 * field directly, so reassigning that field and then notifying the adapter is what changes the
 * rows. Row taps, the bottom play/pause button and the lifecycle hooks all drive the same
 * MediaController singleton.
 */
package com.pelbevex.birthday.videomaker;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelbevex.birthday.videomaker.music.MediaController;
import com.pelbevex.birthday.videomaker.music.PhoneMediaControl;
import com.pelbevex.birthday.videomaker.music.PlayPauseView;
import com.pelbevex.birthday.videomaker.music.SongDetail;
import com.pelbevex.birthday.videomaker.ultil.Config;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.ads.AdSize;

import java.util.ArrayList;

public class MusicActivity extends BaseAppCompat implements View.OnClickListener {

	private static final String TAG = "MusicActivity";
	private ListView songsListView;
	private AllSongsListAdapter mAllSongsListAdapter;
	private TextView txt_playesongname, txt_songartistname;
	private ImageView img_bottom_slideone;
	private PlayPauseView playPauseView;
	private Button btnApply;

	private ArrayList<SongDetail> songList = new ArrayList<SongDetail>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestWindowFeature must come before setContentView, otherwise Android throws when the
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_list_audio);

		sentEventAnalytics(TAG);

		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_chevron_left_black_50dp);
		}
		toolbar.setTitle(getResources().getString(R.string.music_activity_name));
		// Views and the adapter must exist before loadAllSongs, because its callback touches
		// mAllSongsListAdapter and playPauseView.
		setupInitialViews();
		loadAllSongs();
	}

	private void setupInitialViews() {

		songsListView = findViewById(R.id.recycler_allSongs);
		mAllSongsListAdapter = new AllSongsListAdapter(this);
		songsListView.setAdapter(mAllSongsListAdapter);

		txt_playesongname = findViewById(R.id.txt_playesongname);
		txt_songartistname = findViewById(R.id.txt_songartistname);
		img_bottom_slideone = findViewById(R.id.img_bottom_slideone);

		playPauseView = findViewById(R.id.bottombar_play);
		playPauseView.setOnClickListener(this);
		btnApply = findViewById(R.id.btnApply);
		btnApply.setOnClickListener(this);

		// The banner goes into the layout's admobBanner container at SMART_BANNER size.
		addAdmobBaner(R.id.admobBanner, Config.ADMOB_BANNER, AdSize.SMART_BANNER);

	}

	public void loadSongsDetails(SongDetail songDetail) {
		String song_bg_url = "content://media/external/audio/media/" + songDetail.getId() + "/albumart";
		Glide.with(this).load(song_bg_url).crossFade().error(R.mipmap.bg_default_album_art)
				.diskCacheStrategy(DiskCacheStrategy.ALL).into(img_bottom_slideone);

		txt_playesongname.setText(songDetail.getTitle());
		txt_songartistname.setText(songDetail.getArtist());

	}

	private void loadAllSongs() {
		PhoneMediaControl phoneMediaControl = PhoneMediaControl.getInstance();

		// The listener is set through a static setter, so the last activity to call loadAllSongs
		// receives the result.
		PhoneMediaControl.setPhonemediacontrolinterface(new PhoneMediaControl.PhoneMediaControlINterface() {
			@Override
			public void loadSongsComplete(ArrayList<SongDetail> mlistSongdetails) {
				// The reference is replaced, not copied; getCount and getView read songList on
				// every call, which is why notifyDataSetChanged is enough.
				songList = mlistSongdetails;
				mAllSongsListAdapter.notifyDataSetChanged();
				updateTitle();
			}
		});
		phoneMediaControl.loadMusicList(this, -1L, PhoneMediaControl.SonLoadFor.All, "");
	}

	/**
	 * Callers must first check that a playing song exists, as onClick does. The icon is switched
	 * so it matches the new MediaController state.
	 */
	private void PlayPauseEvent() {
		if (MediaController.getInstance().isAudioPaused()) {
			MediaController.getInstance().playAudio(MediaController.getInstance().getPlayingSongDetail());
			playPauseView.Play();
		} else {
			MediaController.getInstance().pauseAudio(MediaController.getInstance().getPlayingSongDetail());
			playPauseView.Pause();
		}

	}

	/**
	 * Restores the bottom bar for whatever MediaController already holds, for example a song still
	 * active from earlier; it does nothing when no song is set.
	 */
	private void updateTitle() {
		SongDetail audioInfo = MediaController.getInstance().getPlayingSongDetail();
		if (audioInfo != null) {
			if (MediaController.getInstance().isAudioPaused()) {
				playPauseView.Pause();
			} else {
				playPauseView.Play();
			}
			loadSongsDetails(audioInfo);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bottombar_play:
			if (MediaController.getInstance().getPlayingSongDetail() != null) {
				PlayPauseEvent();
			}
			break;
		case R.id.btnApply:
			// Cleanup runs only if playback is paused; a playing song is then paused by onPause
			// once finish takes effect.
			if (MediaController.getInstance().isAudioPaused()) {
				MediaController.getInstance().cleanupPlayer(this, true, true);
			}
			setResult(RESULT_OK, new Intent());
			finish();
			break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Audio is paused whenever the screen leaves the foreground, so preview sound stops.
		if (!MediaController.getInstance().isAudioPaused()) {
			MediaController.getInstance().pauseAudio(MediaController.getInstance().getPlayingSongDetail());
			playPauseView.Pause();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// onPause always runs before onDestroy; the player is cleaned up here only when
		// isAudioPaused reports true.
		if (MediaController.getInstance().isAudioPaused()) {
			MediaController.getInstance().cleanupPlayer(this, true, true);
		}
	}

	/**
	 * An inner (non-static) class, so it reads the outer songList and calls loadSongsDetails and
	 * playPauseView directly.
	 */
	public class AllSongsListAdapter extends BaseAdapter {
		private LayoutInflater layoutInflater;
		private Context context = null;

		public AllSongsListAdapter(Context context) {
			this.context = context;
			layoutInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// A null list is shown as zero rows.
			return songList != null ? songList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Views are looked up once per inflated row and cached in its tag; recycled rows reuse
			// the holder.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = layoutInflater.inflate(R.layout.songs_item, null);
				holder.song_row = convertView.findViewById(R.id.inflate_allsong_row);
				holder.textViewSongName = convertView.findViewById(R.id.inflate_allsong_textsongname);
				holder.textViewSongArtisNameAndDuration = convertView
						.findViewById(R.id.inflate_allsong_textsongArtisName_duration);
				holder.imageSongThm = convertView.findViewById(R.id.inflate_allsong_imgSongThumb);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			SongDetail songDetail = songList.get(position);

			String mMusicDuration = "";
			// If the duration text is not numeric, mMusicDuration stays empty and the row shows
			// only the artist. Otherwise a formatted duration D gives "D | Artist".
			try {
				long mSongDuration = Long.parseLong(songDetail.getDuration());
				mMusicDuration = PhoneMediaControl.getAudioDuration(mSongDuration);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			String song_artistname_duration = (!mMusicDuration.isEmpty() ? mMusicDuration + " | " : "")
					+ songDetail.getArtist();
			holder.textViewSongArtisNameAndDuration.setText(song_artistname_duration);
			holder.textViewSongName.setText(songDetail.getTitle());

			String song_bg_url = "content://media/external/audio/media/" + songDetail.getId() + "/albumart";
			Glide.with(context).load(song_bg_url).crossFade().error(R.mipmap.bg_default_album_art)
					.diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.imageSongThm);

			// A new listener is bound on each getView with that row's position. It reads songList
			// when clicked, so it uses the list current at tap time.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SongDetail songDetail = songList.get(position);
					loadSongsDetails(songDetail);
					if (songDetail != null) {
						// Tapping the song that is playing and not paused pauses it. Any other
						// case hands the whole list to MediaController, starting at this song.
						if (MediaController.getInstance().isPlayingAudio(songDetail)
								&& !MediaController.getInstance().isAudioPaused()) {
							MediaController.getInstance().pauseAudio(songDetail);
							playPauseView.Pause();
						} else {
							MediaController.getInstance().setPlaylist(songList, songDetail,
									PhoneMediaControl.SonLoadFor.All.ordinal(), -1);
							playPauseView.Play();
						}
					}
				}
			});
			return convertView;
		}

		/**
		 * Caches a row's child views so getView avoids repeated findViewById calls.
		 */
		class ViewHolder {
			LinearLayout song_row;
			TextView textViewSongName, textViewSongArtisNameAndDuration;
			ImageView imageSongThm;
		}

	}

	/**
	 * Leaves without choosing a song, so the caller sees RESULT_CANCELED.
	 */
	@Override
	public void onBackPressed() {
		setResult(RESULT_CANCELED, new Intent());
		finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The toolbar arrow goes through onBackPressed, so it also returns RESULT_CANCELED.
		case android.R.id.home:
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

}
