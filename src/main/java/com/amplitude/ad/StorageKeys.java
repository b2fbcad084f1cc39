package com.amplitude.ad;

/**
 * Keys of the values kept in the EventStore.
 */
final class StorageKeys {
    static final String LAST_EVENT_ID = "last_event_id";
    static final String USER_ID = "user_id";
    static final String DEVICE_ID = "device_id";
}
