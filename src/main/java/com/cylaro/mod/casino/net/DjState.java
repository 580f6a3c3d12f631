/*
 * Carries one machine's view of a jukebox: the current track, when it started, the next track, the
 * queue, the vote tally and a radio string. write and read mirror each other field for field. read
 * passes its last readUtf straight into the constructor, which works because radio is the last
 * field written.
 */
package com.cylaro.mod.casino.net;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;

/**
 * The jukebox as one machine sees it: what is playing, when it started, and what is
 * coming next.
 */
public record DjState(boolean on, String id, String sha1, String title, String credit, int seconds, long started,
					  String nextId, String nextSha1, List<String> queue, int votes, int needed, String radio) {
	/**
	 * Default with nothing playing: off, empty strings, no votes, and needed set to 1 rather than
	 * 0.
	 */
	public static final DjState QUIET = new DjState(false, "", "", "", "", 0, 0, "", "", List.of(), 0, 1, "");

	public boolean playing() {
		// Needs both the on flag and a non-empty id, so a jukebox that is on with no track reports
		// false.
		return on && !id.isEmpty();
	}

	public boolean live() {
		// Depends only on radio being non-empty, independent of on.
		return !radio.isEmpty();
	}

	public void write(FriendlyByteBuf out) {
		out.writeBoolean(on);
		out.writeUtf(id);
		out.writeUtf(sha1);
		out.writeUtf(title);
		out.writeUtf(credit);
		out.writeVarInt(seconds);
		out.writeLong(started);
		out.writeUtf(nextId);
		out.writeUtf(nextSha1);
		// Queue entries are written without a length cap and read back with the default cap.
		out.writeVarInt(queue.size());
		for (String title : queue) {
			out.writeUtf(title);
		}
		out.writeVarInt(votes);
		out.writeVarInt(needed);
		out.writeUtf(radio);
	}

	public static DjState read(FriendlyByteBuf in) {
		boolean on = in.readBoolean();
		String id = in.readUtf();
		String sha1 = in.readUtf();
		String title = in.readUtf();
		String credit = in.readUtf();
		int seconds = in.readVarInt();
		long started = in.readLong();
		String nextId = in.readUtf();
		String nextSha1 = in.readUtf();
		int n = in.readVarInt();
		List<String> queue = new ArrayList<>(n);
		for (int i = 0; i < n; i++) {
			queue.add(in.readUtf());
		}
		int votes = in.readVarInt();
		int needed = in.readVarInt();
		return new DjState(on, id, sha1, title, credit, seconds, started, nextId, nextSha1, queue, votes, needed, in.readUtf());
	}
}
