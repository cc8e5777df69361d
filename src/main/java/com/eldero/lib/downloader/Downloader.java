/*
 * Downloads one URL into a local file over HTTP, resuming from the bytes the file already holds.
 * startDownload runs the whole transfer on the calling thread: it sends a Range request starting
 * at the file's length, checks the status, reads headers, then copies the body in 1 KB chunks
 * while updating size and percent. Another thread can call stopDownload or pauseDownload to end
 * the copy loop, and the getters expose progress and outcome. The three optional receivers are set
 * before startDownload and are called inline from the downloading thread.
 */
package com.eldero.lib.downloader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Downloader {
	private final File mFilePath;
	private final URL mFileUrl;

	/**
	 * Set true in startDownload's finally block or in its null-input branch, so it becomes true on
	 * every exit from a download attempt: success, stop, pause, timeout or error.
	 */
	private Boolean mIsFinished;
	/**
	 * Starts true and is only ever set to false: by stop, pause, a timeout, any exception, or a
	 * null URL or path.
	 */
	private Boolean mIsSuccess;
	// Set from another thread than the one running startDownload's loop.
	private volatile Boolean mMustStop;
	/**
	 * Pausing ends the copy loop like stopping does, but the partial file stays on disk for a
	 * later Range resume.
	 */
	private volatile Boolean mIsPaused;
	private Boolean mIsTimeOut;
	private String mErrorMessage;

	/**
	 * Full file size in bytes once the headers arrive; for a resumed 206 answer it also counts the
	 * bytes already on disk.
	 */
	private Integer mTotalSize;
	/**
	 * Bytes of the file present so far: it starts at the existing file length and grows by each
	 * chunk written.
	 */
	private Long mCurrentSize;
	private Integer mPercentProgress;

	private int mResponseCode;

	private String mHeaderContentType;
	private String mHeaderFileName;

	/**
	 * Create a downloader object
	 * 
	 * @param pFileUrl
	 * @param pFilePath
	 */
	public Downloader(URL pFileUrl, File pFilePath) {
		mFilePath = pFilePath;
		mFileUrl = pFileUrl;
		mIsFinished = false;
		mIsSuccess = true;
		mMustStop = false;
		mIsPaused = false;
		mIsTimeOut = false;

		mTotalSize = 0;
		mCurrentSize = 0L;
		mPercentProgress = 0;
	}

	public Integer getPercentProgress() {
		return mPercentProgress;
	}

	public Long getCurrentSize() {
		return mCurrentSize;
	}

	public Boolean isFinished() {
		return mIsFinished;
	}

	public Boolean isSuccess() {
		return mIsSuccess;
	}

	public Boolean isTimeOut() {
		return mIsTimeOut;
	}

	public String getErrorMessage() {
		return mErrorMessage;
	}

	public String getFileName() {
		return mFilePath.toString();
	}

	public void stopDownload() {
		mMustStop = true;
	}

	public boolean isStopped() {
		return mMustStop;
	}

	public void pauseDownload() {
		mIsPaused = true;
	}

	public boolean isPaused() {
		return mIsPaused;
	}

	public int getResponseCode() {
		return mResponseCode;
	}

	/**
	 * Launch the download
	 */
	public void startDownload() {
		Funcs.d("STARTDOWNLOAD() : " + mFileUrl);
		if (mFileUrl != null && mFilePath != null) {//Check if path and file are valid
			if (mFilePath.getParentFile() != null) {//If there is more than one folder in the path, create the missing folder(s)
				mFilePath.getParentFile().mkdirs();
			}
			// The existing file length is the resume point; a missing file gives 0, so the Range
			// header then asks for the whole body as bytes=0-.
			mCurrentSize = mFilePath.length();
			Funcs.d(">>" + mCurrentSize);
			HttpURLConnection serverConnection = null;
			FileOutputStream output = null;
			try {
				serverConnection = (HttpURLConnection) mFileUrl.openConnection();
				serverConnection.setConnectTimeout(Defines.DEFAULT_TIMEOUT);
				serverConnection.setReadTimeout(Defines.DEFAULT_TIMEOUT);

				// resume from the bytes already on disk
				serverConnection.setRequestProperty("Range", "bytes=" + mCurrentSize + "-");

				mResponseCode = serverConnection.getResponseCode();

				// Any non-2xx code throws, so the generic catch below records "Response Code : N"
				// as the error message; for example 404 / 100 = 4.
				if (mResponseCode / 100 != 2)
					throw new Exception("Response Code : " + serverConnection.getResponseCode());

				// not a partial content response: the download restarts from the beginning
				if (serverConnection.getResponseCode() != 206) {
					// A plain 2xx answer other than 206 carries the whole body, so the count
					// restarts and the output stream below opens without append, overwriting the
					// old partial file.
					mCurrentSize = 0L;
				}

				if (serverConnection.getHeaderField("content-type") != null) {
					mHeaderContentType = serverConnection.getHeaderField("content-type");
				}

				if (serverConnection.getHeaderField("content-disposition") != null) {
					// Only a quoted name after the exact text attachment; filename= is captured,
					// and the greedy group runs to the last quote in the header value.
					Pattern regex = Pattern.compile("attachment; filename=\"(.*)\"");
					Matcher m = regex.matcher(serverConnection.getHeaderField("content-disposition"));
					if (m.find()) {
						mHeaderFileName = m.group(1);
					}
				}

				// Either argument may be null when its header is absent or the name pattern does
				// not match.
				if (mOnHeadersInfosReceiver != null) {
					mOnHeadersInfosReceiver.onHeadersInfos(mHeaderFileName, mHeaderContentType);
				}

				for (int i = 0; (serverConnection.getHeaderField(i) != null); i++) {
					Funcs.d(">>>>> " + serverConnection.getHeaderFieldKey(i) + " = " + serverConnection.getHeaderField(i));
				}

				// getContentLength gives -1 when the length is unknown, which the check below
				// turns into an error, so the progress division always has a positive divisor.
				mTotalSize = serverConnection.getContentLength();
				if (mTotalSize <= 0)
					throw new Exception("Content-Lenth = " + mTotalSize);
				// a 206 answer's length counts only the bytes still to come
				if (mResponseCode == 206)
					mTotalSize += mCurrentSize.intValue();

				// With 400 bytes on disk and a 206 answer of length 600, the receiver gets 1000.
				if (mOnTotalSizeReceiver != null) {
					mOnTotalSizeReceiver.onReceived(mTotalSize);
				}

				InputStream input = serverConnection.getInputStream();
				// Appends only when resuming, that is when mCurrentSize is still above 0 after the
				// 206 check; otherwise the file is truncated.
				output = new FileOutputStream(mFilePath.toString(), (mCurrentSize > 0));

				byte data[] = new byte[1024];
				int count;
				while ((count = input.read(data)) != -1) {
					// Stop and pause are checked after a read but before its write, so the chunk
					// just read is dropped and the bytes on disk stay equal to mCurrentSize for a
					// later Range resume.
					if (mMustStop) {
						break;
					}
					if (mIsPaused) {
						break;
					}

					output.write(data, 0, count);

					mCurrentSize += count;

					// Multiplying before dividing keeps the integer result exact to the percent:
					// 500 of 1000 bytes gives 50000 / 1000 = 50.
					Long l = (mCurrentSize * 100) / mTotalSize;
					mPercentProgress = l.intValue();

					// The last argument is the size of this chunk, at most 1024 bytes.
					if (mOnDataChangeReceiver != null) {
						mOnDataChangeReceiver.onChange(mCurrentSize, mPercentProgress, count);
					}
				}
				output.close();
				Funcs.d("END DOWNLOAD WHILE");
				if (mMustStop) {// Cancelled by user
					mIsSuccess = false;
					mErrorMessage = "Téléchargement annulé";
					// Cancelling deletes the partial file; the return still runs the finally
					// block, which marks the download finished and disconnects.
					mFilePath.delete();
					return;
				} else if (mIsPaused) {// Paused by user
					mIsSuccess = false;
					mErrorMessage = "Téléchargement en pause";
				}

			} catch (SocketTimeoutException e) {
				// Server Timeout
				mIsSuccess = false;
				// Connect and read timeouts both use Defines.DEFAULT_TIMEOUT, and either one lands
				// here.
				mIsTimeOut = true;
				mErrorMessage = "Connexion Timeout";
				Funcs.d(mErrorMessage);
			} catch (Exception e) {
				mIsSuccess = false;
				mErrorMessage = e.getMessage();
				Funcs.d(mErrorMessage);
			} finally {
				mIsFinished = true;

				if (serverConnection != null) {
					serverConnection.disconnect();
				}
				// A failed transfer leaves the loop before its close.
				if (output != null) {
					try {
						output.close();
					} catch (IOException e) {
						Funcs.d(e.getMessage());
					}
				}
				Funcs.d("END DOWNLOAD FINALY");
			}
		} else {
			// Neither a connection nor the file is touched when the URL or the path is null.
			mIsSuccess = false;
			mIsFinished = true;
			mErrorMessage = "url or path is null";
		}
	}

	// =========================================================================
	// EVENTS
	// =========================================================================
	public interface OnTotalSizeReceiver {
		public void onReceived(Integer pTotalSize);
	}

	public interface OnDataChangeReceiver {
		public void onChange(Long pCurrentSize, Integer pPercentProgress, Integer pChange);
	}

	public interface OnHeadersInfosReceiver {
		public void onHeadersInfos(String pHeaderFileName, String pHeaderContentType);
	}

	private OnTotalSizeReceiver mOnTotalSizeReceiver;

	public void setOnTotalSizeReceiver(OnTotalSizeReceiver pReceiver) {
		mOnTotalSizeReceiver = pReceiver;
	}

	private OnDataChangeReceiver mOnDataChangeReceiver;

	public void setOnDataChangeReceiver(OnDataChangeReceiver pReceiver) {
		mOnDataChangeReceiver = pReceiver;
	}

	private OnHeadersInfosReceiver mOnHeadersInfosReceiver;

	public void setOnHeadersInfosReceiver(OnHeadersInfosReceiver pReceiver) {
		mOnHeadersInfosReceiver = pReceiver;
	}

}
