// Stand-in for Apptentive's unread messages listener (feedback service): the app's calls only; it is
// only handed to Apptentive.addUnreadMessagesListener.
package com.apptentive.android.sdk.module.messagecenter;

public interface UnreadMessagesListener {
}
