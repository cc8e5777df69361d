/*
 * Tests the downloader library directly: resuming a partial file, restarting when the server sends
 * the whole body, stopping and pausing mid-transfer, and the error reported for a 404, a missing
 * length and a silent server. Each Downloader runs synchronously inside startDownload and reports
 * its progress through the receivers set beforehand. The last two failures use a one-shot loopback
 * socket that sends a hand-written HTTP answer.
 */
package com.eldero.wat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.eldero.lib.downloader.Defines;
import com.eldero.lib.downloader.Downloader;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The Downloader library's public calls, against the site's stand-in. */
public class DownloaderTest extends AppTestCase {

	private static final URL VIDEO = url("http://www.wat.tv/files/1001.mp4");
	/**
	 * 20000 + 95 × 10 = 20,950 bytes.
	 */
	private static final int SIZE = 20000 + 95 * 10;

	private static URL url(String pUrl) {
		try {
			return new URL(pUrl);
		} catch (java.net.MalformedURLException e) {
			throw new IllegalArgumentException(e);
		}
	}

	private static byte[] videoBytes() {
		byte[] data = new byte[SIZE];
		for (int i = 0; i < SIZE; i++) {
			// The expected body is a generated pattern; for index 0 the value (byte) 1001 is -23,
			// and each next byte adds 31 modulo 256.
			data[i] = (byte) (i * 31 + 1001);
		}
		return data;
	}

	private File fileWith(byte[] pContent) throws Exception {
		File file = new File(context.getFilesDir(), "dl/video.mp4");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(pContent);
		}
		return file;
	}

	@Test
	public void resumesAPartialFileAndReportsSizesAndHeaders() throws Exception {
		// The first 5,000 correct bytes already sit on disk, so the downloader has to ask only for
		// the rest.
		File file = fileWith(Arrays.copyOf(videoBytes(), 5000));
		Downloader dl = new Downloader(VIDEO, file);
		List<Object> events = new ArrayList<Object>();
		dl.setOnTotalSizeReceiver(total -> events.add(total));
		dl.setOnHeadersInfosReceiver((name, type) -> events.add(name + " " + type));
		dl.setOnDataChangeReceiver((current, percent, change) -> events.add(current));
		dl.startDownload();

		assertTrue(dl.isSuccess() && dl.isFinished());
		// 206 Partial Content shows that a range request was made and honoured, and the file still
		// ends up byte-for-byte complete.
		assertEquals(206, dl.getResponseCode());
		assertArrayEquals(videoBytes(), Files.readAllBytes(file.toPath()));
		// Header info is reported first, then the total size as an integer, and the last progress
		// value is a Long equal to that size.
		assertEquals("1001.mp4 video/mp4", events.get(0));
		assertEquals(SIZE, events.get(1));
		assertEquals(Long.valueOf(SIZE), events.get(events.size() - 1));
		assertEquals(Integer.valueOf(100), dl.getPercentProgress());
	}

	@Test
	public void aWholeAnswerRestartsTheFile() throws Exception {
		// The file is 10 bytes longer than the video, so a resume would ask for a range past the
		// end.
		File file = fileWith(new byte[SIZE + 10]);
		Downloader dl = new Downloader(VIDEO, file);
		dl.startDownload();

		assertEquals(200, dl.getResponseCode());
		// On a 200 answer the file is rewritten from the start rather than appended to, which also
		// drops the extra 10 bytes.
		assertArrayEquals(videoBytes(), Files.readAllBytes(file.toPath()));
	}

	@Test
	public void stopDeletesThePartialFileAndPauseKeepsIt() throws Exception {
		File stopped = new File(context.getFilesDir(), "dl/stopped.mp4");
		Downloader stop = new Downloader(VIDEO, stopped);
		// Stopping from the first progress callback cancels after the first chunk, and the stop
		// deletes what was written.
		stop.setOnDataChangeReceiver((current, percent, change) -> stop.stopDownload());
		stop.startDownload();
		assertFalse(stop.isSuccess());
		assertEquals("Téléchargement annulé", stop.getErrorMessage());
		assertFalse(stopped.exists());

		File paused = new File(context.getFilesDir(), "dl/paused.mp4");
		Downloader pause = new Downloader(VIDEO, paused);
		pause.setOnDataChangeReceiver((current, percent, change) -> pause.pauseDownload());
		pause.startDownload();
		assertFalse(pause.isSuccess());
		assertEquals("Téléchargement en pause", pause.getErrorMessage());
		// Pausing at the same point keeps the first chunk on disk, 1,024 bytes here, ready to be
		// resumed.
		assertEquals(1024, paused.length());
	}

	/** A one-shot server on the loopback that sends the raw answer, or nothing when it is null. */
	private static URL rawServer(String pAnswer) throws Exception {
		// Port 0 picks any free port, and the backlog of 1 allows the single connection this
		// server ever accepts.
		ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		Thread thread = new Thread(() -> {
			try (ServerSocket s = server; Socket client = s.accept()) {
				// Reads once, up to 4,096 bytes, to take in the request before answering.
				client.getInputStream().read(new byte[4096]);
				if (pAnswer != null) {
					client.getOutputStream().write(pAnswer.getBytes("UTF-8"));
				} else {
					// Holds the connection open without answering for longer than the shortened
					// timeout below, then closes it.
					Thread.sleep(3000);
				}
			} catch (Exception e) {
				// the client went away
			}
		});
		// A daemon thread does not keep the JVM alive if the client never connects.
		thread.setDaemon(true);
		thread.start();
		return new URL("http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getLocalPort() + "/v.mp4");
	}

	@Test
	public void failuresSayWhy() throws Exception {
		File file = new File(context.getFilesDir(), "dl/failed.mp4");
		Downloader missing = new Downloader(url("http://www.wat.tv/files/999.mp4"), file);
		missing.startDownload();
		assertFalse(missing.isSuccess());
		assertTrue(missing.isFinished());
		assertEquals("Response Code : 404", missing.getErrorMessage());

		Downloader noLength = new Downloader(rawServer("HTTP/1.1 200 OK\r\nConnection: close\r\n\r\nbytes"), file);
		noLength.startDownload();
		// The message keeps the library's own spelling; the answer has no Content-Length header
		// and ends only when the connection closes, so the length reads as -1.
		assertEquals("Content-Lenth = -1", noLength.getErrorMessage());

		int timeout = Defines.DEFAULT_TIMEOUT;
		// Lowered from the library's default so the silent server, which waits 3,000 ms, trips the
		// timeout fast; the value is static, so it is restored in finally.
		Defines.DEFAULT_TIMEOUT = 300;
		try {
			Downloader silent = new Downloader(rawServer(null), file);
			silent.startDownload();
			assertTrue(silent.isTimeOut());
			assertFalse(silent.isSuccess());
		} finally {
			Defines.DEFAULT_TIMEOUT = timeout;
		}
	}
}
