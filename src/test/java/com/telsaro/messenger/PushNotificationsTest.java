/*
 * Tests each job through the app's own classes under Robolectric, then the rules of show.
 */
package com.telsaro.messenger;

import static android.Manifest.permission.POST_NOTIFICATIONS;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * Runs PushNotifications end to end under Robolectric, feeding data messages through PushService
 * as Play services would. Before each test, notice permission is granted, the static foreground
 * flag is cleared so an earlier test cannot suppress notices, and alice is bound to one server.
 * The tests check what bind keeps or resets on a change of user, that each chat gets one
 * replaceable notice, that an open chat on screen hides its own notices, and which payloads show
 * drops.
 */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationsTest {
    /**
     * CHAT has UUID form because a push with "not-a-uuid" as its chat id is expected to post
     * nothing.
     */
    static final String SERVER = "https://chat.test", CHAT = "3f1c2b4e-8a7d-4c1e-9b2a-5d6e7f8a9b0c";
    Application app = RuntimeEnvironment.getApplication();
    ShadowNotificationManager notices = shadowOf(app.getSystemService(NotificationManager.class));
    String binding;
    @Before
    public void bindAlice() {
        shadowOf(app).grantPermissions(POST_NOTIFICATIONS);
        PushNotifications.foreground = false;
        // Every push from alice must carry this returned binding.
        binding = PushNotifications.bind(app, SERVER, "alice");
    }
    // Does Google Play services' part: hands PushService a received data message.
    void push(String user, String binding, String chat) {
        // The RECEIVE intent's extras arrive in onMessageReceived as the message's data map, so
        // these keys are what show reads.
        Robolectric.buildService(PushService.class).create().get().handleIntent(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("user_id", user).putExtra("binding", binding).putExtra("chat_id", chat));
    }
    @Test
    public void bindToNewUserDropsCallAndNoticesAndIssuesNewBinding() {
        push("alice", binding, CHAT);
        // Stores call c1 directly so the test can see bind to another user clear it.
        app.getSharedPreferences("calls", 0).edit().putString("current", "{\"call_id\":\"c1\"}").apply();
        assertEquals(binding, PushNotifications.bind(app, SERVER, "alice"));
        assertEquals(1, notices.size());
        // A new user gets a new binding, the stored call is dropped, CallAudioService is stopped
        // and every notice is cancelled.
        assertNotEquals(binding, PushNotifications.bind(app, SERVER, "bob"));
        assertEquals(0, IncomingCalls.current(app).length());
        assertEquals(CallAudioService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(0, notices.size());
    }
    @Test
    public void pushPostsPrivateNewMessageNoticeThatTheNextReplaces() {
        push("alice", binding, CHAT);
        push("alice", binding, CHAT);
        // Notices are tagged with the chat id and use id 0, so the second push replaced the first.
        Notification notice = notices.getNotification(CHAT, 0);
        assertEquals(1, notices.size());
        assertEquals("messages", notice.getChannelId());
        assertEquals("Messenger", notice.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("New message", notice.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(Notification.VISIBILITY_PRIVATE, notice.visibility);
    }
    @Test
    public void tappingNoticeOpensChatThatHidesItsOwnNotices() {
        push("alice", binding, CHAT);
        Intent open = shadowOf(notices.getAllNotifications().get(0).contentIntent).getSavedIntent();
        // setup runs onCreate, where openChat sets the active chat from the notice's extras, and
        // onResume, which sets foreground.
        var activity = Robolectric.buildActivity(MainActivity.class, open).setup();
        app.getSystemService(NotificationManager.class).cancelAll();
        push("alice", binding, CHAT);
        assertEquals(0, notices.size());
        // Another chat still gets a notice while the activity is resumed.
        push("alice", binding, "a0b1c2d3-e4f5-4a6b-8c7d-9e0f1a2b3c4d");
        assertEquals(1, notices.size());
        activity.pause();
        // After pause, foreground is false, so CHAT notifies again, making two notices.
        push("alice", binding, CHAT);
        assertEquals(2, notices.size());
    }
    @Test
    public void showDropsPayloadsThatBreakItsRules() {
        // Rejected in turn: a wrong user, an empty chat id, a non-UUID chat id, and a denied
        // permission.
        push("bob", binding, CHAT);
        push("alice", binding, "");
        push("alice", binding, "not-a-uuid");
        shadowOf(app).denyPermissions(POST_NOTIFICATIONS);
        push("alice", binding, CHAT);
        assertEquals(0, notices.size());
        shadowOf(app).grantPermissions(POST_NOTIFICATIONS);
        PushNotifications.bind(app, SERVER, "bob");
        // Once bob is bound, alice's old binding is refused even with bob's user id.
        push("bob", binding, CHAT);
        assertEquals(0, notices.size());
        assertEquals("", PushNotifications.bind(app, SERVER, ""));
        // Binding an empty user returns an empty binding, and empty values still post nothing.
        push("", "", CHAT);
        assertEquals(0, notices.size());
    }
}
