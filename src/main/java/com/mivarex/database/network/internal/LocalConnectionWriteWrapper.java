/*
 * Applies batches of commit messages to a local network connection, validating the whole batch
 * first. call turns every message into a validation step made of its version and last received
 * version, asks the connection to validate them, and then applies messages through applyMessages.
 * When a step fails, only the messages before it are applied, and the response list is padded so
 * it still holds one entry per message.
 */
package com.mivarex.database.network.internal;

import delight.async.AsyncCommon;
import delight.async.AsyncFunction;
import delight.async.callbacks.ListCallback;
import delight.async.callbacks.ValueCallback;
import delight.rpc.DeprecatedRemoteConnection;
import delight.rpc.RemoteMessage;
import delight.rpc.RemoteResponse;

import java.util.ArrayList;
import java.util.List;

import nx.persistence.validationmessages.ValidationMessage;
import nx.remote.messages.CommitMessage;
import nx.remote.messages.RemoteResponses;
import nx.remote.utils.NxRemoteUtils;
import nx.sync.VersionConflictType;
import nx.sync.connections.LocalNetworkConnection;
import nx.sync.connections.ValidateCallback;
import nx.sync.connections.ValidationStep;
import nx.sync.nodes.v01.ValidationStepData;
import nx.versions.nodes.v01.ChainedVersionData;

public final class LocalConnectionWriteWrapper implements DeprecatedRemoteConnection {
	
	private final LocalNetworkConnection connection;
	
	/**
	 * Every message must be a commit message; the result keeps message order, so step indices
	 * reported by validation match message indices.
	 */
	private final List<ValidationStep> getValidationStepsFromMessages(List<RemoteMessage> messages) {
		List<ValidationStep> result = new ArrayList<ValidationStep>(messages.size());
		for(RemoteMessage rm : messages) {
			assert(NxRemoteUtils.isCommitMessage(rm));
			CommitMessage c = NxRemoteUtils.asCommitMessage(rm);
			ValidationStepData vs = new ValidationStepData(c.getVersion(), c.getLastReceivedVersion());
			result.add(vs);
		}
		return result;
	}

	@Override
	public final void call(final List<RemoteMessage> messages, final ListCallback<RemoteResponse> callback) {
		
		List<ValidationStep> steps = getValidationStepsFromMessages(messages);
		
		// All steps are validated first; messages are applied only up to the first invalid step.
		connection.validate(steps, new ValidateCallback() {
			@Override
			public void onAllValid() {
				// All steps passed, so every message from index 0 to the last is applied; an empty
				// batch gives currentIndex -1 and thus an empty response list.
				applyMessages(messages.size()-1, 0, messages, new ArrayList<RemoteResponse>(messages.size()), callback);
			}

			@Override
			public void onOutdatedStep(final int stepIndex, final VersionConflictType versionConflictType) {
				RemoteResponse stepResponse = RemoteResponses.forCommit().pullVersionsResponse();
				applyMessagesAndAppendInvalidResponses(messages, callback, stepIndex, stepResponse);
			}

			@Override
			public void onImpossibleStep(final int stepIndex, final ChainedVersionData version, final ValidationMessage message) {
				RemoteResponse stepResponse = RemoteResponses.forCommit().impossibleResponse(version, message);
				applyMessagesAndAppendInvalidResponses(messages, callback, stepIndex, stepResponse);
			}
			
			// Applies messages 0 to stepIndex-1, then appends stepResponse for the failing step
			// and predecessorInvalid for each later one. For example, with four messages and
			// stepIndex 1, message 0 yields one response, the step response makes two, and indices
			// 2 and 3 add two more, giving the required four. With stepIndex 0 nothing is applied.
			private void applyMessagesAndAppendInvalidResponses(final List<RemoteMessage> messages, final ListCallback<RemoteResponse> callback, 
							final int stepIndex, final RemoteResponse stepResponse) {
				applyMessages(stepIndex-1, 0, messages, new ArrayList<RemoteResponse>(messages.size()), new ListCallback<RemoteResponse>() {
					@Override
					public void onSuccess(List<RemoteResponse> responses) {
						assert(stepIndex > 0 || (stepIndex == 0 && responses.size() == 0)) : "Step index: "+stepIndex+" Responses: "+responses.size()+" Messages "+messages.size();
						assert(stepIndex != 1 || (stepIndex == 1 && responses.size() == 1));
						
						List<RemoteResponse> appendedResponses = new ArrayList<RemoteResponse>(messages.size());
						appendedResponses.addAll(responses);
						appendedResponses.add(stepResponse);
						
						for(int i=stepIndex+1;i<=messages.size()-1;++i) {
							appendedResponses.add(RemoteResponses.forCommit().predecessorInvalid());
						}
						
						assert(appendedResponses.size() == messages.size()) : "Invalid number of responses has been collected.\n  Responses: ["+appendedResponses.size()+"]\n  Required: ["+messages.size()+"]";
						callback.onSuccess(appendedResponses);
					}

					@Override
					public void onFailure(Throwable t) {
						callback.onFailure(t);
					}
				});
			}

			// Failures raised by validation itself go straight to the caller.
			public void onFailure(Throwable t) {
				callback.onFailure(t);
			}
		});
		
	}
	
	/**
	 * Collects messages iStart to currentIndex inclusive and maps each through its commit
	 * message's doOn on the wrapped connection using AsyncCommon.map, which reports the responses
	 * to callback; when currentIndex is below iStart the list is empty.
	 */
	final void applyMessages(int currentIndex, int iStart, final List<RemoteMessage> messages, final List<RemoteResponse> collectedResponses, final ListCallback<RemoteResponse> callback) {
		AsyncFunction<RemoteMessage, RemoteResponse> operation = new AsyncFunction<RemoteMessage, RemoteResponse>() {
			@Override
			public void apply(RemoteMessage input, ValueCallback<RemoteResponse> callback) {
				// The cast holds because call only accepts batches of commit messages.
				CommitMessage c = (CommitMessage) input;
				c.doOn(connection, callback);
			}
		};
		
		List<RemoteMessage> toBeApplied = new ArrayList<RemoteMessage>(messages.size());
		for(int i=iStart;i<=currentIndex;++i) {
			toBeApplied.add(messages.get(i));
		}
		
		AsyncCommon.map(toBeApplied, operation, callback);
	}
	
	public LocalConnectionWriteWrapper(LocalNetworkConnection connection) {
		this.connection = connection;
	}
	
}
