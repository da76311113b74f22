/*
 * Wraps a remote connection and caches the responses to batches made up only of pull messages, so
 * a batch can later be resent by id. A fresh batch is forwarded, stored under a new random token
 * and answered with its responses plus a CacheIdResponseData holding that token. A ResentMessage
 * at the head of a batch replays the stored messages through the wrapped connection. The client
 * then gets ResponsesUnchangedData or ResponsesChangedData, or MessagesUnknownData once the id is
 * gone. The three collections share the ids and hold at most capacity entries after each store,
 * oldest evicted first.
 */
package com.mivarex.database.network.internal.connections;

import de.mxro.service.callbacks.ShutdownCallback;

import delight.async.callbacks.ListCallback;
import delight.rpc.DeprecatedRemoteConnection;
import delight.rpc.RemoteConnection;
import delight.rpc.RemoteMessage;
import delight.rpc.RemoteResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import nx.auth.NxAuth;
import nx.remote.messages.cache.ResentMessage;
import nx.remote.messages.cache.v01.CacheIdResponseData;
import nx.remote.messages.cache.v01.MessagesUnknownData;
import nx.remote.messages.cache.v01.ResponsesChangedData;
import nx.remote.messages.cache.v01.ResponsesUnchangedData;
import nx.remote.messages.v01.PullVersionsMessageData;

//This cache class only works for pull messages.
// A single pull message is expected for cached responses
public class CachePullUpdatesServerConnection implements RemoteConnection {
	
	private final int capacity;
	private final DeprecatedRemoteConnection decorated;
	private final Map<String, List<RemoteMessage>> cachedMessages;
	private final Map<String, List<RemoteResponse>> cachedResponses;
	/**
	 * Ids in insertion order, oldest at index 0, which decides eviction.
	 */
	private final List<String> cachedIds;
	
	
	/**
	 * Every cache answer is sent in this one-element shape.
	 */
	private List<RemoteResponse> asResponsesList(final RemoteResponse response) {
		final List<RemoteResponse> resp = new ArrayList<RemoteResponse>(1);
		resp.add(response);
		return resp;
	}
	
	/**
	 * Replays a resent batch; equal responses are answered only with ResponsesUnchangedData,
	 * changed ones replace the cache while the id is still cached and come wrapped in
	 * ResponsesChangedData.
	 */
	private ListCallback<RemoteResponse> createCallbackForCachedMessage(final String messagesId, final ListCallback<RemoteResponse> callback) {
		return new ListCallback<RemoteResponse>(){

			@Override
			public void onSuccess(final List<RemoteResponse> responses) {
			
				assert responses != null;
				
				final List<RemoteResponse> cached = cachedResponses.get(messagesId);
				
				// cached is null when newer batches evicted the id while this resend was pending.
				if (responses.equals(cached)) {
					
					// Equal lists mean nothing changed since caching, so the responses themselves
					// are withheld.
					final ResponsesUnchangedData data = new ResponsesUnchangedData();
					
					callback.onSuccess(asResponsesList(data));
					return;
				}
				
				cachedResponses.replace(messagesId, responses);
				
				final ResponsesChangedData data = new ResponsesChangedData(responses);
				
				
				callback.onSuccess(asResponsesList(data));
			}

			@Override
			public void onFailure(final Throwable t) {
				callback.onFailure(t);
				
			}
			
		};
	}
	
	private ListCallback<RemoteResponse> createCallbackForUncachedMessage(final List<RemoteMessage> messages, final ListCallback<RemoteResponse> callback) {
		
		return new ListCallback<RemoteResponse>(){

			@Override
			public void onSuccess(final List<RemoteResponse> responses) {
				
				// The id is created only after a successful forward, so failed batches are never
				// cached.
				final String messagesId = NxAuth.newRandomToken();
				cachedIds.add(messagesId);
				cachedMessages.put(messagesId, messages);
				cachedResponses.put(messagesId, responses);
				
				
				// Each store evicts at most one entry. Example: with capacity 2, storing a third
				// batch makes the size 3, so the first id and its messages and responses are
				// removed.
				if (cachedIds.size() > capacity) {
					final String oldestId = cachedIds.get(0);
					
					cachedMessages.remove(oldestId);
					cachedResponses.remove(oldestId);
					
					cachedIds.remove(0);
				}
				
				final CacheIdResponseData cachedIdResponse = new CacheIdResponseData(messagesId); 
				
				final List<RemoteResponse> idAdded = new ArrayList<RemoteResponse>(responses.size() + 1);
				
				idAdded.addAll(responses);
				// The id response goes last, after all real responses.
				idAdded.add(cachedIdResponse);
				
				callback.onSuccess(idAdded);
				
				
				
			}

			@Override
			public void onFailure(final Throwable t) {
				callback.onFailure(t);
				
			}
			
		};
	}

	@Override
	public void call(final List<RemoteMessage> messages, final ListCallback<RemoteResponse> callback) {
		
		
		
		// A batch is cacheable only if every message is a pull or a resend; a single other message
		// sends the whole batch through uncached with the caller's callback.
		for (final RemoteMessage message : messages) {
			
			if (message instanceof PullVersionsMessageData) {
				continue;
			}
			
			if (message instanceof ResentMessage) {
				continue;
			}
			// do not cache anything else
			decorated.call(messages, callback);
			return;
		}
		
		if (messages.size() > 0) {
			
			final RemoteMessage firstMessage = messages.get(0);
			
			// Only the first message is checked for a resend; the id it carries selects the stored
			// batch.
			if (firstMessage instanceof ResentMessage) {
				final ResentMessage resentMessage = (ResentMessage) firstMessage;
				
				final String messagesId = resentMessage.getMessageId();
				
				
				if (cachedMessages.containsKey(messagesId)) {
					decorated.call(cachedMessages.get(messagesId), createCallbackForCachedMessage(messagesId, callback));
					return;
				}
				
				// An id never issued, or already evicted, is answered without calling the wrapped
				// connection.
				callback.onSuccess(asResponsesList(new MessagesUnknownData()));
				return;
				
			}
		}
		
		
		
		
		// Pull-only batches, and an empty batch, are forwarded and cached.
		decorated.call(messages, createCallbackForUncachedMessage(messages, callback));
		
		
		
		
	}
	
	
	
	
	
	
	

	public CachePullUpdatesServerConnection(final int capacity, final DeprecatedRemoteConnection decorated) {
		super();
		this.capacity = capacity;
		this.decorated = decorated;
		// Initial size capacity + 1 matches the peak count reached between a store and its
		// eviction.
		this.cachedMessages = new HashMap<String, List<RemoteMessage>>(capacity + 1);
		this.cachedResponses = new HashMap<String, List<RemoteResponse>>(capacity + 1);
		this.cachedIds = new LinkedList<String>();
	}

	@Override
	public void stop(final ShutdownCallback callback) {

		// The wrapped connection is typed only as a DeprecatedRemoteConnection, so it is stopped
		// only when it also implements RemoteConnection; otherwise stopping succeeds at once.
		if (this.decorated instanceof RemoteConnection) {
			((RemoteConnection) this.decorated).stop(callback);
		}

		else {
			callback.onSuccess();
		}
	}
}
