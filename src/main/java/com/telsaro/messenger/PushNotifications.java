/*
 * Posts a private "New message" notification for an incoming push payload, but only when the
 * payload's user id and binding id match what bind last stored in the "push" preferences. bind
 * must run for the current server and user before pushes can pass, and any change there
 * invalidates earlier bindings. The foreground and activeChat fields, set elsewhere, hide notices
 * for the chat on screen, and both synchronized methods lock the class.
 */
package com.telsaro.messenger;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import java.util.Map;
import java.util.UUID;

final class PushNotifications {
    static final String CHANNEL = "messages";
    static volatile boolean foreground;
    /**
     * Starts empty; show rejects empty chat ids first, so this default never suppresses anything.
     */
    static volatile String activeChat = "";
    static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("push", Context.MODE_PRIVATE);
    }
    static void createChannel(Context context) {
        NotificationChannel channel = new NotificationChannel(CHANNEL, "Messages",
                NotificationManager.IMPORTANCE_HIGH);
        channel.setDescription("New messages in personal and group chats");
        context.getSystemService(NotificationManager.class).createNotificationChannel(channel);
    }
    // A change of server or user drops call state and notifications and issues a new binding id.
    static synchronized String bind(Context context, String server, String userId) {
        SharedPreferences preferences = preferences(context);
        // Stored values default to "", so the first call with a non-empty server or user always
        // counts as a change.
        if (!server.equals(preferences.getString("server", "")) || !userId.equals(preferences.getString("user", ""))) {
            IncomingCalls.clear(context, IncomingCalls.current(context).optString("call_id"));
            context.stopService(new Intent(context, CallAudioService.class));
            context.getSystemService(NotificationManager.class).cancelAll();
            // An empty user id stores an empty binding, which matches always rejects, so no
            // notification shows until a user is bound.
            preferences.edit().putString("server", server).putString("user", userId)
                    .putString("binding", userId.isEmpty() ? "" : UUID.randomUUID().toString()).apply();
        }
        // Unchanged server and user return the stored id, so repeated calls keep the same binding.
        return preferences.getString("binding", "");
    }
    static boolean matches(Context context, String userId, String binding) {
        SharedPreferences preferences = preferences(context);
        // Both values must be non-empty, or an empty stored binding would match an empty payload.
        return !userId.isEmpty() && !binding.isEmpty() && userId.equals(preferences.getString("user", "")) && binding.equals(preferences.getString("binding", ""));
    }
    static synchronized void show(Context context, Map<String, String> data) {
        String userId = data.getOrDefault("user_id", "");
        String binding = data.getOrDefault("binding", "");
        String chatId = data.getOrDefault("chat_id", "");
        if (!matches(context, userId, binding) || chatId.isEmpty()) return;
        // Only chat ids in UUID form are accepted.
        try { UUID.fromString(chatId); } catch (IllegalArgumentException e) { return; }
        if (foreground && chatId.equals(activeChat)) return;
        // From API 33 on, a missing runtime permission drops the notice silently.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && context.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) return;
        createChannel(context);
        // The per-chat data URI makes each chat's Intent distinct, so PendingIntents sharing
        // request code 0 stay separate, while FLAG_UPDATE_CURRENT refreshes their extras.
        Intent open = new Intent(context, MainActivity.class).setData(Uri.parse("messenger://push/" + chatId))
                .putExtra("push_chat", chatId)
                .putExtra("push_user", userId).putExtra("push_binding", binding)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pending = PendingIntent.getActivity(context, 0, open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification notification = new Notification.Builder(context, CHANNEL).setSmallIcon(R.drawable.ic_notification)
                .setContentTitle("Messenger").setContentText("New message").setCategory(Notification.CATEGORY_MESSAGE)
                .setVisibility(Notification.VISIBILITY_PRIVATE).setAutoCancel(true).setContentIntent(pending).build();
        // Tag chatId with id 0 keeps one notification per chat; a newer message replaces it.
        context.getSystemService(NotificationManager.class).notify(chatId, 0, notification);
    }
}
