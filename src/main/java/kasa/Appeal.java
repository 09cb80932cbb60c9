/*
 * Message for the cashier, built from one API result row. Its sender fields never change, while
 * the read fields are volatile and filled in later when the message is confirmed.
 */
package kasa;

import java.util.Date;

import library.TngUtilities;
import library.api.Values;

public final class Appeal {
	public final String id;
	public final String text;
	public final Date sendTime;
	public final String sendUser;
	public final String sendName;
	public volatile Date readTime;
	public volatile String readUser;
	public volatile String readName;

	/**
	 * id, text, sendtime and senduser are required by the NotNull getters; the read fields are
	 * null for an unconfirmed message.
	 */
	public Appeal(Values values) throws Exception {
		id = values.getStrNotNull("id"); //$NON-NLS-1$
		text = values.getStrNotNull("text"); //$NON-NLS-1$
		sendTime = values.getDateTimeNotNull("sendtime"); //$NON-NLS-1$
		sendUser = values.getStrNotNull("senduser"); //$NON-NLS-1$
		sendName = values.getStrCanNull("sendname"); //$NON-NLS-1$
		readTime = values.getDateTimeCanNull("readtime"); //$NON-NLS-1$
		readUser = values.getStrCanNull("readuser"); //$NON-NLS-1$
		readName = values.getStrCanNull("readname"); //$NON-NLS-1$
	}

	public String getSender() {
		// Prefers the display name and falls back to the login when the name is empty.
		return TngUtilities.isEmpty(sendName) ? sendUser : sendName;
	}

	public String getReader() {
		return TngUtilities.isEmpty(readName) ? readUser : readName;
	}

	public synchronized boolean isConfirmed() {
		// Confirmation is judged by readUser alone; readTime and readName do not matter here.
		return readUser != null;
	}

	public synchronized void setConfirmed(String user, String name) {
		// Records the local time of confirmation, not a time taken from the server.
		readTime = new Date();
		readUser = user;
		readName = name;
	}
}
