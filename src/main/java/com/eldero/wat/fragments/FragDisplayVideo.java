/*
 * Shows one video's details and streams it in a CustomVideoView, switching between a normal
 * portrait layout and a landscape full-screen player. getInstance stores the video in the
 * arguments, onCreate reads it back with the orientation, onCreateView binds the views and fills
 * the text, and onViewCreated sizes the player before prepareVideo sets the stream, controller and
 * listeners. Once playback is prepared, onPrepared records the video's own size and resize fits it
 * to the display. onConfigurationChanged toggles full-screen and normal mode, both of which need
 * the views bound in onCreateView.
 */
package com.eldero.wat.fragments;

import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.eldero.wat.R;
import com.eldero.wat.activities.ui.CustomVideoView;
import com.eldero.wat.bo.WatVideo;
import com.eldero.wat.fragments.abstracts.BaseFragment;
import com.eldero.wat.utils.Defines;
import com.eldero.wat.utils.Funcs;

public class FragDisplayVideo extends BaseFragment {

	public final static String ARG_VIDEO = "arg_video";

	private WatVideo mWatVideo;

	private View mNoVideoContainer;
	private CustomVideoView mVideoView;
	private ProgressBar mVideoProgressBuffering;
	private View mVideoContainer;

	private MediaController mMediaController;

	/**
	 * True while a delayed hide is pending, so launchTimer never has more than one posted task at
	 * a time.
	 */
	private Boolean mTimerRunning = false;

	private boolean mIsLandscape;

	/**
	 * Both stay 0 until onPrepared fills them; resize treats 0 as an unknown size and uses the
	 * whole display.
	 */
	private int mMediaHeight;
	private int mMediaWidth;

	public static FragDisplayVideo getInstance(WatVideo pVideo) {

		FragDisplayVideo frag = new FragDisplayVideo();
		Bundle args = new Bundle();
		args.putSerializable(FragDisplayVideo.ARG_VIDEO, pVideo);
		frag.setArguments(args);

		return frag;
	}

	@Override
	public void onCreate(Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		// A retained fragment is not created again with its activity, so mWatVideo and the player
		// state survive it.
		setRetainInstance(true);

		if (getArguments().containsKey(ARG_VIDEO)) {
			mWatVideo = (WatVideo) getArguments().getSerializable(ARG_VIDEO);
		}

		// Détection du mode paysage/portrait
		mIsLandscape = Funcs.isLandscape(getActivity());
	}

	@Override
	@SuppressWarnings("deprecation")
	public View onCreateView(LayoutInflater pInflater, ViewGroup pContainer,
			Bundle pSavedInstanceState) {
		View displayVideoView = pInflater.inflate(R.layout.frag_display_video,
				pContainer, false);

		// Création du player
		mNoVideoContainer = displayVideoView
				.findViewById(R.id.disp_video_no_video_container);

		mVideoContainer = displayVideoView
				.findViewById(R.id.disp_video_video_container);

		mVideoView = (CustomVideoView) displayVideoView
				.findViewById(R.id.disp_video_player);

		mVideoProgressBuffering = (ProgressBar) displayVideoView
				.findViewById(R.id.disp_video_buffering);

		// Without a video the details stay empty, and prepareVideo says it cannot play.
		if (mWatVideo != null) {
			// Label analytics
			gaTrackView(Defines.GA_DISPLAY_VIDEO + "/" + mWatVideo.getTitle());

			// Affichage infos de la vidéo
			((TextView) displayVideoView.findViewById(R.id.disp_video_title))
					.setText(mWatVideo.getTitle());

			((TextView) displayVideoView.findViewById(R.id.disp_video_desc))
					.setText(mWatVideo.getDescription());

			((TextView) displayVideoView.findViewById(R.id.disp_video_category))
					.setText(String.format(getStringRes(R.string.global_category),
							mWatVideo.getCategoryLabel()));

			((TextView) displayVideoView.findViewById(R.id.disp_video_duration))
					.setText(String.format(getStringRes(R.string.global_duration),
							mWatVideo.getDurationLabel()));

			((TextView) displayVideoView.findViewById(R.id.disp_video_web_link))
					.setText(String.format(getStringRes(R.string.global_web_link),
							mWatVideo.getWebLink()));
		}

		return displayVideoView;
	}

	@Override
	public void onViewCreated(View pView, Bundle pSavedInstanceState) {
		super.onViewCreated(pView, pSavedInstanceState);

		// Portrait takes the full display width and a fixed height from resources; landscape goes
		// straight to full-screen mode.
		if (!mIsLandscape) {
			// Définition de la taille de la vidéo
			Display display = getActivity().getWindowManager()
					.getDefaultDisplay();

			mVideoView.setDimensions(display.getWidth(), (int) getResources()
					.getDimension(R.dimen.video_height));
			mVideoView.getHolder().setFixedSize(display.getWidth(),
					(int) getResources().getDimension(R.dimen.video_height));
		} else {
			setFullScreenMode();
		}

		// Must run after onCreateView, since it uses mVideoView and the buffering bar bound there.
		prepareVideo();
	}

	private void prepareVideo() {
		/* Définition des boutons play/pause etc .... */
		if (mWatVideo != null && mWatVideo.getVideoUrl() != null) {
			// The spinner stays visible until onPrepared or onError hides it.
			setBufferingMode(true);
			mMediaController = new MediaController(getActivity());
			mMediaController.setAnchorView(mVideoView);

			// For streaming:
			mVideoView.setVideoURI(Uri.parse(mWatVideo.getVideoUrl()));

			mVideoView.setMediaController(mMediaController);

			mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

				@Override
				public void onPrepared(MediaPlayer pMp) {
					// Mise à jour de la taille 
					mMediaHeight = pMp.getVideoHeight();
					mMediaWidth = pMp.getVideoWidth();

					// resize needs the media size stored just above; before this, the player only
					// knows the display size.
					resize();

					setBufferingMode(false);
					mVideoView.start();
				}
			});

			mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

				@Override
				public boolean onError(MediaPlayer pMp, int pWhat, int pExtra) {
					mVideoProgressBuffering.setVisibility(View.GONE);

					// Returning false reports the error as unhandled, so VideoView's own error
					// handling still runs.
					return false;
				}
			});
		} else {
			// Reached when no video was passed in or the video has no URL.
			Funcs.showToast(getActivity(), "Impossible de lire la vid\u00e9o !!!!!");
		}
	}

	@Override
	public void onConfigurationChanged(Configuration pNewConfig) {
		super.onConfigurationChanged(pNewConfig);

		// mIsLandscape is kept in step here because hideVideoOverlayMenu reads it later.
		if (pNewConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			mIsLandscape = true;

			setFullScreenMode();
		} else {
			mIsLandscape = false;

			setNormalMode();
		}

		// Rechargement des options du menu
		getSherlockActivity().invalidateOptionsMenu();
	}

	private void setNormalMode() {
		// Affichage normal
		getActivity().getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getSherlockActivity().getSupportActionBar().show();

		// Gestion view
		mNoVideoContainer.setVisibility(View.VISIBLE);
		// Top padding equal to the action bar height keeps the player below the bar, which is
		// shown again just above.
		mVideoContainer.setPadding(0, getSherlockActivity()
				.getSupportActionBar().getHeight(), 0, 0);

		// Redimensionnement du player
		resize();
		mVideoContainer.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	}

	private void setFullScreenMode() {
		// Affichage full screen
		getActivity().getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getActivity().getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
		getSherlockActivity().getSupportActionBar().hide();

		// Gestion view
		mNoVideoContainer.setVisibility(View.GONE);
		mVideoContainer.setPadding(0, 0, 0, 0);

		// Redimensionnement du player
		resize();
		// MATCH_PARENT height lets the container fill the screen now that the details are gone and
		// the bar is hidden.
		mVideoContainer.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
	}

	private void setBufferingMode(boolean pIsBuffering) {
		if (pIsBuffering) {
			mVideoProgressBuffering.setVisibility(View.VISIBLE);
		} else {
			mVideoProgressBuffering.setVisibility(View.GONE);
		}
	}

	private void displayVideoOverlayMenu() {
		getSherlockActivity().getSupportActionBar().show();

		launchTimer();
	}

	private void hideVideoOverlayMenu() {
		// The delayed task can fire after the fragment has left its activity, hence the null
		// check; in portrait nothing is hidden.
		if (mIsLandscape && getSherlockActivity() != null) {
			getSherlockActivity().getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getSherlockActivity().getWindow()
					.addFlags(
							WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
			getSherlockActivity().getSupportActionBar().hide();
		}
	}

	private void launchTimer() {
		if (!mTimerRunning) {
			mTimerRunning = true;

			// The Handler posts to the calling thread's looper; the task runs 2000 ms later and
			// then allows a new timer.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					// While paused, the action bar stays shown.
					if (mVideoView.isPlaying()) {
						hideVideoOverlayMenu();
					}

					mTimerRunning = false;
				}
			}, 2000);
		}
	}

	/*
	 * Redimensionnement de la surface du player <br>
	 * en paysage, on prend toute la hauteur de l'écran
	 */
	private void resize() {
		// Récupération taille de toute de la surface de la vidéo
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		int w = display.getWidth();
		int h = display.getHeight();

		// Fit to width, then shrink if too tall: on a 1280x720 display a 640x480 video scales by 2
		// to 1280x960, which is over 720, so it scales by 0.75 to 960x720. On 720x1280 it becomes
		// 720x540 and fits.
		if (mMediaWidth > 0 && mMediaHeight > 0) {
			float max_w = w;
			float max_h = h;
			float temp_w = mMediaWidth;
			float temp_h = mMediaHeight;

			// Définition ratio s'assurer qu'on prend bien toute la largeur
			float factor = max_w / temp_w;
			temp_w *= factor;
			temp_h *= factor;

			// Si la hauteur de la vidéo est supérieure à la hauteur max autorisée<br>
			// on resize
			if (temp_h > max_h) {
				factor = max_h / temp_h;
				temp_w *= factor;
				temp_h *= factor;
			}

			w = (int) temp_w;
			h = (int) temp_h;
		}
		// Both the view's size and the surface's fixed size are set, as in onViewCreated.
		mVideoView.setDimensions(w, h);
		mVideoView.getHolder().setFixedSize(w, h);
	}

}
