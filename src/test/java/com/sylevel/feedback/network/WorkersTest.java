/*
 * Runs FeedbackWorker, AppLogWorker and FileUploadWorker by calling doWork directly, as
 * WorkManager would, against a local FeedbackServerStandIn on the port of the api_feedback_url
 * resource. Each test then checks the Result returned and what stayed in FeedbackStore and
 * AppLogStore. Each test gets a fresh server, started before it and stopped after it. Workers get
 * their input only through the Data built by params, so a test decides which keys are present.
 * Entries go in through the stores' own add and are read back with loadPending(context, null),
 * which returns every pending entry.
 */
package com.sylevel.feedback.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.work.Data;
import androidx.work.ListenableWorker.Result;
import androidx.work.WorkerParameters;

import com.sun.net.httpserver.HttpExchange;
import com.sylevel.feedback.server.FeedbackServerStandIn;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import quanovex.biz.tictactoe.R;
import storage.AppLogStore;
import storage.FeedbackStore;

/** The three workers, run as WorkManager runs them, against the feedback server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WorkersTest {
	/**
	 * The Robolectric application; the stores and the workers all get this same context, so the
	 * entries a test adds are the ones the workers load.
	 */
	private final Context context = RuntimeEnvironment.getApplication();
	private FeedbackServerStandIn server;

	/**
	 * A fresh server for each test; the test that needs a refusing server stops this one and
	 * starts its own on the same port.
	 */
	@Before
	public void startServer() throws Exception {
		server = new FeedbackServerStandIn(port()).start();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** The port the URL resources name. */
	private int port() {
		// Reading the port from the resource puts the server on the address the workers post to,
		// so the number is not kept in two places.
		return Uri.parse(context.getString(R.string.api_feedback_url)).getPort();
	}

	/**
	 * Builds worker parameters whose input holds the given strings taken as pairs, key first and
	 * value second, so the count must be even.
	 */
	private static WorkerParameters params(String... keysAndValues) {
		Data.Builder input = new Data.Builder();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			input.putString(keysAndValues[i], keysAndValues[i + 1]);
		}
		// A random work id and the built input; the remaining arguments are empty, zero or null,
		// and the direct doWork calls in these tests run with them.
		return new WorkerParameters(UUID.randomUUID(), input.build(), Collections.emptyList(),
				new WorkerParameters.RuntimeExtras(), 0, 0, null, null, null, null, null);
	}

	/**
	 * The token and package name every worker needs; FileUploadWorker also needs filePath, which
	 * missingInputFailsTheWork leaves out.
	 */
	private static final String[] APP = {"appToken", "app-token", "packageName", "quanovex.biz.tictactoe"};

	private void addFeedback(String... comments) throws Exception {
		for (String comment : comments) {
			FeedbackStore.INSTANCE.add(context, new JSONObject().put("comment", comment));
		}
	}

	private void addLog(int count) throws Exception {
		for (int i = 0; i < count; i++) {
			// Each message numbers the entry by how many were pending just before it, so on an
			// empty store the entries read "entry 0", "entry 1" and so on.
			AppLogStore.INSTANCE.add(context, new JSONObject().put("message", "entry " + AppLogStore.INSTANCE.loadPending(context, null).size()));
		}
	}

	@Test
	public void feedbackReachesTheServerAndLeavesTheStore() throws Exception {
		// Two stored entries go out in one run; the server receives both in order, and the store
		// is empty afterwards, so each confirmed entry was removed.
		addFeedback("first", "second");
		assertEquals(Result.success(), new FeedbackWorker(context, params(APP)).doWork());
		List<String> received = server.getFeedback();
		assertEquals(2, received.size());
		assertEquals("second", new JSONObject(received.get(1)).getString("comment"));
		assertTrue(FeedbackStore.INSTANCE.loadPending(context, null).isEmpty());
	}

	@Test
	public void refusedOrUnreachedFeedbackStaysAndIsRetried() throws Exception {
		// Stopping the first server frees the port so the replacement can bind to it.
		server.stop();
		server = new FeedbackServerStandIn(port()) {
			@Override
			protected boolean readEntries(HttpExchange exchange, String key, List<String> into) {
				// Refusing every read makes each post fail even though the server is reachable.
				return false;
			}
		}.start();
		addFeedback("first", "second");
		// Refused feedback yields retry, and both entries stay in the store.
		assertEquals(Result.retry(), new FeedbackWorker(context, params(APP)).doWork());
		assertEquals(2, FeedbackStore.INSTANCE.loadPending(context, null).size());
		// a refused log batch stays too, though the run counts as done
		addLog(30);
		// The log worker reports success even when its batch is refused, and all 30 entries stay
		// pending.
		assertEquals(Result.success(), new AppLogWorker(context, params(APP)).doWork());
		assertEquals(30, AppLogStore.INSTANCE.loadPending(context, null).size());
		// With no server listening at all, the feedback worker again returns retry and keeps both
		// entries.
		server.stop();
		assertEquals(Result.retry(), new FeedbackWorker(context, params(APP)).doWork());
		assertEquals(2, FeedbackStore.INSTANCE.loadPending(context, null).size());
	}

	@Test
	public void appLogIsPostedInFullBatchesOf30() throws Exception {
		// 29 entries are one short of a batch, so nothing is posted, yet the run still succeeds.
		addLog(29);
		assertEquals(Result.success(), new AppLogWorker(context, params(APP)).doWork());
		assertTrue(server.getLogEntries().isEmpty());
		// Two more entries make 31 pending. The oldest 30, "entry 0" to "entry 29", are posted and
		// removed, which leaves "entry 30" as the oldest left.
		addLog(2);
		assertEquals(Result.success(), new AppLogWorker(context, params(APP)).doWork());
		assertEquals(30, server.getLogEntries().size());
		assertEquals("entry 29", new JSONObject(server.getLogEntries().get(29)).getString("message"));
		assertEquals("entry 30", AppLogStore.INSTANCE.loadPending(context, null).get(0).toJson().getString("message"));
	}

	@Test
	public void fileReachesTheServerWithItsFormFields() throws Exception {
		// The device id that the upload is expected to send as its uuid field.
		Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
		File file = new File(context.getCacheDir(), "game.log");
		// Mixed CRLF and LF line endings check that the file arrives byte for byte, unchanged.
		Files.write(file.toPath(), "line 1\r\nline 2\n".getBytes(StandardCharsets.UTF_8));
		String[] input = {"appToken", "app-token", "packageName", "quanovex.biz.tictactoe", "filePath", file.getPath()};
		assertEquals(Result.success(), new FileUploadWorker(context, params(input)).doWork());
		FeedbackServerStandIn.Upload upload = server.getUploads().get(0);
		assertEquals("game.log", upload.fileName);
		assertEquals("line 1\r\nline 2\n", new String(upload.content, StandardCharsets.UTF_8));
		assertEquals("device-1", upload.fields.get("uuid"));
		// The device field is the manufacturer and the model joined by one space.
		assertEquals(Build.MANUFACTURER + " " + Build.MODEL, upload.fields.get("device"));
	}

	@Test
	public void missingInputFailsTheWork() throws Exception {
		// Each worker lacks one required key: appToken for feedback, packageName for the log, and
		// filePath for the upload. Each returns failure and sends nothing, and the feedback entry
		// stays.
		addFeedback("first");
		addLog(30);
		assertEquals(Result.failure(), new FeedbackWorker(context, params("packageName", "p")).doWork());
		assertEquals(Result.failure(), new AppLogWorker(context, params("appToken", "t")).doWork());
		assertEquals(Result.failure(), new FileUploadWorker(context, params(APP)).doWork());
		assertEquals(1, FeedbackStore.INSTANCE.loadPending(context, null).size());
		assertTrue(server.getLogEntries().isEmpty() && server.getUploads().isEmpty());
	}
}
