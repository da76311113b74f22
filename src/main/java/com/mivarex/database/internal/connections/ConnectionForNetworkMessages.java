/*
 * Forwards network messages to per-database connections and merges their answers back into one
 * list. Messages are grouped by the database root path derived from their node URI, and each entry
 * keeps its original index. Each group is sent over the connection that the cache asserts for that
 * path. Responses are written back by index, so callers get them in request order. Any surplus
 * responses from a database are appended after them. Callbacks from different databases may run
 * concurrently, so the shared response map and the extra list are guarded by synchronized blocks.
 */
package com.mivarex.database.internal.connections;

import com.mivarex.database.internal.DatabasePath;
import com.mivarex.database.internal.network.NetworkConnectionCache;
import com.mivarex.database.utils.UriMappings;

import de.mxro.service.callbacks.ShutdownCallback;

import delight.async.AsyncCommon;
import delight.async.callbacks.ListCallback;
import delight.async.callbacks.SimpleCallback;
import delight.async.callbacks.ValueCallback;
import delight.async.helper.Aggregator;
import delight.concurrency.Concurrency;
import delight.concurrency.wrappers.SimpleAtomicBoolean;
import delight.functional.Closure;
import delight.functional.Maybe;
import delight.functional.Success;
import delight.rpc.RemoteConnection;
import delight.rpc.RemoteMessage;
import delight.rpc.RemoteResponse;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nx.core.Nx;
import nx.remote.messages.RemoteNetworkMessage;
import nx.remote.messages.ResolveMessage;
import nx.remote.messages.v01.ResolveResponseData;
import nx.remote.utils.CallEntry;

public final class ConnectionForNetworkMessages implements RemoteConnection {

	private static final boolean ENABLE_CACHE = false;
	private final NetworkConnectionCache cache;
	private final SimpleAtomicBoolean shutdown;

	@Override
	public final void call(List<RemoteMessage> messages,
			final ListCallback<RemoteResponse> callback) {

		// Java assert, so calling after stop is only caught when assertions are enabled.
		assert !shutdown.get() : "Connection has been shut down";

		// If messages 0 and 2 map to root path P and message 1 to Q, P holds entries (0, 2) and Q
		// holds (1); the index is what later restores request order.
		final Map<String, List<CallEntry>> sortedByDatabase = new HashMap<String, List<CallEntry>>(
				messages.size());

		for (int i = 0; i < messages.size(); i++) {

			RemoteMessage message = messages.get(i);

			RemoteNetworkMessage networkMessage = (RemoteNetworkMessage) message;

			String databaseRootPath = UriMappings.getDatabaseRootPath(networkMessage
					.getNode().getURI());

			if (sortedByDatabase.get(databaseRootPath) == null) {
				sortedByDatabase.put(databaseRootPath, new ArrayList<CallEntry>(
						messages.size()));
			}

			sortedByDatabase.get(databaseRootPath).add(
					new CallEntry(i, networkMessage));

		}

		final Map<Integer, RemoteResponse> responses = new HashMap<Integer, RemoteResponse>(
				messages.size());

		final List<RemoteResponse> extraResponses = new ArrayList<RemoteResponse>(
				1);

		// The aggregator is sized to the number of messages, not databases; each database's
		// entryCallback is invoked once per entry in its group.
		final Aggregator<Object> collect = AsyncCommon.collect(
				messages.size(), new ValueCallback<List<Object>>() {

					@Override
					public void onFailure(Throwable t) {
						callback.onFailure(t);
					}

					@Override
					public void onSuccess(List<Object> value) {

						final List<RemoteResponse> responseList;

						final List<RemoteResponse> extraResponesL;

						// Extras are copied under their own lock so that the merge below reads a
						// stable snapshot.
						synchronized (extraResponses) {
							responseList = new ArrayList<RemoteResponse>(
									messages.size() + extraResponses.size());
							extraResponesL = new ArrayList<RemoteResponse>(
									extraResponses);
						}

						// Slot i of the result is the response stored for original message i.
						synchronized (responses) {
							for (int i = 0; i < messages.size(); i++) {
								responseList.add(responses.get(i));
							}
						}

						// Surplus responses follow all ordered ones, in the order their databases
						// answered.
						for (final RemoteResponse extraResonse : extraResponesL) {
							responseList.add(extraResonse);
						}

						callback.onSuccess(responseList);

					}

				});

		for (final String databaseRootPath : sortedByDatabase.keySet()) {

			final ValueCallback<Object> entryCallback = collect
					.createCallback();

			final List<CallEntry> entriesForDatabase = sortedByDatabase
					.get(databaseRootPath);

			// Failures while asserting the connection go straight to the group's entryCallback
			// through embed; the closure only runs with a result.
			cache.assertFor(new DatabasePath(databaseRootPath),
					AsyncCommon.embed(entryCallback,
							new Closure<Maybe<RemoteConnection>>() {

								@Override
								public void apply(
										Maybe<RemoteConnection> networkConnection) {

									// With no database for the address range, resolve messages are
									// answered locally with an undefined result that references
									// the requested node; every other message fails.
									if (!networkConnection.is()) {
										synchronized (responses) {
											for (int j = 0; j < entriesForDatabase
													.size(); j++) {

												CallEntry callEntry = entriesForDatabase
														.get(j);

												RemoteMessage message = callEntry.message;

												if (message instanceof ResolveMessage) {
													ResolveMessage resolveMessage = (ResolveMessage) message;

													ResolveResponseData<Serializable> data = new ResolveResponseData<Serializable>();
													data.processedNode = Nx
															.reference(resolveMessage
																	.getNode());
													data.isUndefined = true;

													responses.put(
															entriesForDatabase
																	.get(j).position,
															data);

													entryCallback
															.onSuccess(Success.INSTANCE);

												} else {

													entryCallback
															.onFailure(new Exception(
																	"No database defined for address range."));

												}
											}
										}
										return;
									}

									List<RemoteMessage> messagesForDb = new ArrayList<RemoteMessage>(
											entriesForDatabase.size());

									for (final CallEntry entry : entriesForDatabase) {
										messagesForDb.add(entry.message);
									}

									networkConnection
											.value()
											.call(messagesForDb,
													new ListCallback<RemoteResponse>() {

														@Override
														public void onFailure(
																Throwable t) {entryCallback
														.onFailure(t);

														}

														@Override
														public void onSuccess(
																List<RemoteResponse> responsesFromDb) {
															// A database may return more responses than it was
															// sent, but never fewer; the size is only checked
															// when assertions are enabled.
															assert responsesFromDb
																	.size() >= entriesForDatabase
																	.size() : "Received responses: "
																	+ responsesFromDb
																			.size()
																	+ " but expected equal or more than "
																	+ entriesForDatabase
																			.size()
																	+ "\n"
																	+ "  Responses: ["
																	+ responsesFromDb
																	+ "]";

															// For example, 2 entries and 3 responses: response 2
															// goes to extraResponses, and responses 0 and 1 are
															// matched to the entries.
															if (responsesFromDb
																	.size() > entriesForDatabase
																	.size()) {
																synchronized (extraResponses) {
																	for (int t = entriesForDatabase
																			.size(); t < responsesFromDb
																			.size(); t++) {
																		extraResponses
																				.add(responsesFromDb
																						.get(t));
																	}
																}
															}

															synchronized (responses) {
																for (int j = 0; j < entriesForDatabase
																		.size(); j++) {
																	// Matching is positional: the j-th response belongs
																	// to the j-th entry of this group, stored under that
																	// entry's original index.
																	responses.put(
																			entriesForDatabase
																					.get(j).position,
																			responsesFromDb
																					.get(j));

																	entryCallback
																			.onSuccess(Success.INSTANCE);
																}
															}

														}

													});

								}

							}));
		}
	}

	@Override
	public void stop(final ShutdownCallback callback) {
		// The flag is set before the cache stops, so later calls fail the assertion at once.
		shutdown.set(true);
		cache.stop(new SimpleCallback() {

			@Override
			public void onFailure(Throwable t) {
				callback.onFailure(t);
			}

			@Override
			public void onSuccess() {
				callback.onSuccess();
			}

		});
	}

	public ConnectionForNetworkMessages(NetworkConnectionCache cache,
			Concurrency con) {
		super();
		this.cache = cache;

		this.shutdown = con.newAtomicBoolean(false);
	}

}
