/*
 * Static helpers shared across the app: debug logging, toasts, the storage root, date and duration
 * formatting, description trimming, and activity launching with typed extras. They also cover
 * resource-array index lookups and the dialogs that let a user watch, download, copy or share a
 * video. The video flow runs from buildVideoMenu to launchVideo or launchVideoDownload, and then
 * to startDownloadService, which sends the WatVideo to DownloadService as a serialized extra.
 */
package com.eldero.wat.utils;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Environment;
import android.text.format.DateUtils;
import android.util.Log;
import android.widget.Toast;

import com.eldero.wat.R;
import com.eldero.wat.activities.DisplayVideoActivity;
import com.eldero.wat.bo.WatVideo;
import com.eldero.wat.fragments.FragDisplayVideo;
import com.eldero.wat.services.DownloadService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class Funcs {

	public static void d(String pMessage) {

		// Logs under the tag Androwat only while Defines.DEBUG is true.
		if (Defines.DEBUG) {
			Log.d("Androwat", pMessage);
		}
	}

	public static void showToast(Context context, String message) {
		showToast(context, message, false);
	}

	public static void showToast(Context context, String message,
			boolean longToast) {
		Toast.makeText(context, message, longToast ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
	}

	public static String getStorage(Context pContext) {

		String path;
		// Uses the external storage root when it is mounted, otherwise the app's private files
		// directory. Either way a trailing slash is added, so callers can append relative paths
		// such as Defines.IMAGES_PATH.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			path = Environment.getExternalStorageDirectory() + "/";
		} else {
			path = pContext.getFilesDir() + "/";
		}

		return path;
	}

	public static String FormateDate(Context pContext, Date pDate) {
		String formatedDate = "";

		// A null date gives an empty string. A date from today shows only the time, as HH:mm:ss
		// placed into the global_at_time format string; any other day uses the locale's full date
		// and time.
		if (pDate != null) {
			if (DateUtils.isToday(pDate.getTime())) {
				SimpleDateFormat dt = new SimpleDateFormat("HH:mm:ss");
				formatedDate = String.format(pContext.getString(R.string.global_at_time), dt
						.format(pDate));
			} else {
				formatedDate = pDate.toLocaleString();
			}
		}

		return formatedDate;
	}

	public static String stripDescriptionText(String pDescription) {
		// Strip the trailing part of the description starting with
		// "Voir les derniers fichiers de"
		if (pDescription.contains("Voir les derniers fichiers de")) {
			String[] tab = pDescription.split("Voir les derniers fichiers de",
					2);
			if (tab[0] != null) {
				pDescription = tab[0];
			}
		}

		return pDescription;
	}

	public static void launchActivity(Context pContext, Class<?> pActivityClass) {
		launchActivity(pContext, pActivityClass, false, null);
	}

	public static void launchActivity(Context pContext, Class<?> pActivityClass, Boolean pClearTop) {
		launchActivity(pContext, pActivityClass, pClearTop, null);
	}

	public static void launchActivity(Context pContext, Class<?> pActivityClass, HashMap<String, Object> pExtras) {
		launchActivity(pContext, pActivityClass, false, pExtras);
	}

	public static void launchActivity(Context pContext, Class<?> pActivityClass, Boolean pClearTop, HashMap<String, Object> pExtras) {

		Intent intent = new Intent(pContext, pActivityClass);
		
		// pClearTop is unboxed here, so it must not be null.
		if (pClearTop) {
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}
	
		if (pExtras != null) {
			for (Map.Entry<String, Object> entry : pExtras.entrySet()) {

				String paramName = entry.getKey();
				Object paramValue = entry.getValue();
	
				// Only String, Integer, Boolean and Long values are copied; a value of any other
				// type is dropped without notice.
				if (paramValue instanceof String) {
					intent.putExtra(paramName, (String) paramValue);
				} else if (paramValue instanceof Integer) {
					intent.putExtra(paramName, (Integer) paramValue);
				} else if (paramValue instanceof Boolean) {
					intent.putExtra(paramName, (Boolean) paramValue);
				} else if (paramValue instanceof Long) {
					intent.putExtra(paramName, (Long) paramValue);
				}
			}
		}
	
		pContext.startActivity(intent);
	}

	public static String secondsToTimeString(Integer pSeconds) {

		// Zero parts are left out: 3725 gives 1h2m5s, 3600 gives 1h, and 0 gives an empty string.
		Integer seconds = pSeconds % 60;
		Integer minutes = (pSeconds % 3600) / 60;
		Integer hours = pSeconds / 3600;

		return (hours > 0 ? hours.toString() + "h" : "") + (minutes > 0 ? minutes.toString() + "m" : "") 
				+ (seconds > 0 ? seconds.toString() + "s" : "");
	}

	public static boolean isLandscape(Context pContext) {
		return pContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	public static int getCategoryIdxByCategoryValue(Context pContext, String pValue) {
		return getResIdxByResValue(pContext, pValue, R.array.list_cats_values);
	}

	public static int getSortIdxBySortValue(Context pContext, String pValue) {
		return getResIdxByResValue(pContext, pValue, R.array.sort_names);
	}

	private static int getResIdxByResValue(Context pContext, String pValue, int pResource) {
		String[] values = pContext.getResources().getStringArray(pResource);
		
		for (int i = 0; i < values.length; ++i) {
			if (values[i].equals(pValue)) {
				return i;
			}
		}
		
		// A value that is not found yields 0, the same result as a match on the first entry.
		return 0;
	}

	public static void startDownloadService(Context pContext, WatVideo pVideo) {
		Intent intentStart = new Intent(pContext, DownloadService.class);

		// With a null video the service is not started.
		if (pVideo != null) {
			intentStart.putExtra(DownloadService.PARAMS_VIDEO, pVideo);
			pContext.startService(intentStart);
		}
	}
	
	public static String stripSpecialChar(String pContent) {
		// Each run of non-word characters becomes one underscore, so "Hello, world!" gives
		// "Hello_world_".
		return pContent.replaceAll("\\W+", "_");
	}

	public static void launchVideo(final Context pContext, final WatVideo pVideo) {

		// Without a playable URL the user is offered the web page instead; otherwise
		// DisplayVideoActivity receives the video under FragDisplayVideo.ARG_VIDEO.
		if (pVideo == null || pVideo.getVideoUrl() == null || pVideo.getVideoUrl().equals("")) {
			AlertDialog.Builder alert = new AlertDialog.Builder(pContext).setTitle(R.string.cant_watch_title)
					.setMessage(R.string.cant_watch_message).setPositiveButton(R.string.cant_watch_open_browser, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface pDialog, int pWhich) {

							// Opening the browser is skipped when there is no web link, so the
							// button then only closes the dialog.
							if (pVideo != null && pVideo.getWebLink() != null && !pVideo.getWebLink().equals("")) {
								Intent i = new Intent(android.content.Intent.ACTION_VIEW);
								i.setData(Uri.parse(pVideo.getWebLink()));
								pContext.startActivity(i);
							}
						}
					}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface pDialog, int pWhich) {
							pDialog.dismiss();
						}
					});
			alert.show();
		} else {
			Intent i = new Intent(pContext, DisplayVideoActivity.class);
			i.putExtra(FragDisplayVideo.ARG_VIDEO, pVideo);
			pContext.startActivity(i);
		}
	}

	public static void launchVideoDownload(final Context pContext, final WatVideo pVideo) {

		AlertDialog.Builder alert = new AlertDialog.Builder(pContext).setTitle(R.string.confirm_download_title)
				.setMessage(R.string.confirm_download_desc).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface pDialog, int pWhich) {
						// The download starts only after the user confirms; cancel starts nothing.
						Funcs.startDownloadService(pContext, pVideo);
					}
				}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface pDialog, int pWhich) {
						pDialog.dismiss();
					}
				});
		alert.show();
	}

	public static void buildVideoMenu(final Context pContext, final WatVideo pVideo ) {

		AlertDialog.Builder builder = new AlertDialog.Builder(pContext);
		builder.setTitle(R.string.title_menu_context_video);
		builder.setItems(R.array.menu_context_video, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface pDialog, int pWhich) {

				// The cases follow the item order of R.array.menu_context_video, so reordering
				// that array changes what each item does.
				switch (pWhich) {
				case 0: // video
					launchVideo(pContext, pVideo);
					break;

				case 1: // dl
					launchVideoDownload(pContext, pVideo);
					break;

				case 2: // copy url
					final ClipboardManager cm = (ClipboardManager) 
							pContext.getSystemService(Context.CLIPBOARD_SERVICE);
					
					// The copy and share items both assume a non-null video.
					cm.setText(pVideo.getWebLink());
					
					showToast(pContext, String.format(pContext.getString(R.string.copy_successful), pVideo.getWebLink()));
					break;

				case 3: // share
					pVideo.shareIt(pContext);
					break;

				default:
					break;
				}
			}
		});
		builder.show();
	}
}
