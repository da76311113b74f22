/*
 * Extracts the message field of each call entry into a new list of the same order and size.
 */
package com.mivarex.database.network.internal;

import delight.rpc.RemoteMessage;

import java.util.ArrayList;
import java.util.List;

import nx.remote.utils.CallEntry;

public class NxServerUtils {

	public static List<RemoteMessage> toMessageList(List<CallEntry> messages) {
		List<RemoteMessage> result = new ArrayList<RemoteMessage>(messages.size());
		for(CallEntry m : messages) {
			result.add(m.message);
		}
		return result;
	}
	
}
