/*
 * The app's start and its notices' target: a notice's extras that match the binding make its chat
 * the chat on screen, and foreground holds only while this activity is resumed.
 */
package com.telsaro.messenger;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

public final class MainActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        openChat(getIntent());
        // From API 33 on, show drops notices until the user grants this permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) requestPermissions(new String[] {Manifest.permission.POST_NOTIFICATIONS}, 0);
    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        openChat(intent);
    }
    @Override
    protected void onResume() {
        super.onResume();
        PushNotifications.foreground = true;
    }
    @Override
    protected void onPause() {
        PushNotifications.foreground = false;
        super.onPause();
    }
    void openChat(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras != null && PushNotifications.matches(this, extras.getString("push_user", ""), extras.getString("push_binding", ""))) {
            PushNotifications.activeChat = extras.getString("push_chat", "");
        }
    }
}
