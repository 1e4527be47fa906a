/*
 * Watches the clipboard while a preference switch is on. When newly copied text matches a
 * dictionary entry, it posts a notification titled with the text, showing its definition.
 * onStartCommand starts a main-thread loop that runs every 3 seconds. Each pass reads the switch
 * and the clipboard into the shared clipboardText field, compares it with lastClipboardText, and
 * calls showNotification only if lookupDefinition finds a definition. showNotification reads the
 * clipboard again, queries DictionaryProvider, posts notification id 1 that opens MainActivity,
 * and then empties the clipboard.
 */
package com.ralbetra.kgrudictionaryfree.system;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import app.dictionary.library.util.PrefKeys;

import com.ralbetra.kgrudictionaryfree.R;
import com.ralbetra.kgrudictionaryfree.activity.MainActivity;

public class TranslateWordService extends Service {

    /**
     * Shared by the poll loop and showNotification; lastClipboardText keeps the text seen on the
     * previous pass.
     */
    private String clipboardText = "";
    private String lastClipboardText = "";
    private Cursor cursor;
    private Handler handler;
    private Runnable pollTask;

    /**
     * With no % in the pattern, LIKE matches accent_word equal to the copied text plus one
     * trailing space, ignoring ASCII case. A % or _ in the copied text acts as a wildcard. If
     * several rows match, the last row's definition wins.
     */
    private String lookupDefinition(String clipboardText) {
        String definition = "";
        cursor = getContentResolver().query(DictionaryProvider.dictionaryUri, null, "accent_word LIKE ? ", new String[]{clipboardText + " "}, null);
        if (cursor.moveToFirst()) {
            do {
                definition = cursor.getString(cursor.getColumnIndex("definition"));
                Log.d("333333333", "Word: " + clipboardText);
                Log.d("333333333", "Definition: " + definition);
            } while (cursor.moveToNext());
        } else {
            // A miss shows a toast and returns "". This also happens on each repeated lookup
            // inside showNotification.
            Toast.makeText(TranslateWordService.this, getResources().getString(R.string.find_word_missing), Toast.LENGTH_SHORT
            ).show();
            definition = "";
        }

        cursor.close();

        return definition;
    }

    private void showNotification() {
        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        try {
            // A null primary clip or an item without text throws NullPointerException, which is
            // caught. clipboardText then keeps its previous value.
            ClipData.Item item = clipboardManager.getPrimaryClip().getItemAt(0);
            clipboardText = item.getText().toString();
        } catch (NullPointerException e) {
        }
        Log.d("333333", "" + clipboardText);
        Intent notificationIntent = new Intent(this, MainActivity.class);
        // Fixed request code 1 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every
        // notification.
        PendingIntent pendingIntent = PendingIntent.getActivity(this,
                1, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notification = null;

            NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // On API 26 and later a notification needs a channel; creating an existing channel
            // again keeps it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel("my_channel_01", "NotifyServiceActionTranslateWordss", NotificationManager.IMPORTANCE_HIGH);
                mNotificationManager.createNotificationChannel(channel);

                notification = new Notification.Builder(this)
                        .setStyle(new Notification.BigTextStyle().bigText(lookupDefinition(clipboardText)))
                        .setContentTitle(clipboardText)
                        .setContentText(lookupDefinition(clipboardText))
                        .setSmallIcon(R.drawable.statusbar_service_icon)
                        .setChannelId("my_channel_01")
                        .setContentIntent(pendingIntent)
                        .build();
                Log.d("333333", "" + lookupDefinition(clipboardText));
                // Emptying the clipboard makes the next poll read "". That pass skips the lookup
                // but resets lastClipboardText, so copying the same word again triggers a new
                // notification.
                clipboardManager.setText("");

                // The fixed id 1 replaces the previous translation instead of stacking
                // notifications.
                mNotificationManager.notify(1, notification); //передаем Notification
            } else {

                // Before API 26, NotificationCompat builds the same content without a channel.
                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this);
                notificationBuilder.setSmallIcon(R.drawable.statusbar_service_icon);
                NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
                bigTextStyle.bigText(lookupDefinition(clipboardText));
                notificationBuilder.setStyle(bigTextStyle);
                notificationBuilder.setContentTitle(clipboardText);
                notificationBuilder.setContentText(lookupDefinition(clipboardText));

                Log.d("333333", "" + lookupDefinition(clipboardText));
                clipboardManager.setText("");
                notificationBuilder.setContentIntent(pendingIntent);

                notification = notificationBuilder.build();
                mNotificationManager.notify(1, notification);


            }

    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any pending pass so the poll loop stops with the service.
        handler.removeCallbacks(pollTask);
        stopForeground(true);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A repeated start replaces the running loop instead of adding another.
        if (handler != null) {
            handler.removeCallbacks(pollTask);
        }
        // Runs passes on the main thread, which is also the thread lookupDefinition's toast is
        // shown from.
        handler = new Handler(Looper.getMainLooper());
        // Polls the clipboard every 3 seconds and shows a translation for a known word
        pollTask = new Runnable() {
            @Override
            public void run() {
                // The next pass is scheduled first, so the 3000 ms interval counts from the start
                // of each pass.
                handler.postDelayed(this, 3000);
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                boolean serviceEnabled = prefs.getBoolean(PrefKeys.TRANSLATE_SERVICE, false);
                // The preference defaults to off. Removing callbacks cancels the pass just
                // scheduled, which ends the loop until the next onStartCommand.
                if (!serviceEnabled) {
                    handler.removeCallbacks(pollTask);
                    Log.d("23132141232131", "Сервис НЕ работает");
                    return;
                }
                ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                try {
                    ClipData.Item item = clipboardManager.getPrimaryClip().getItemAt(0);
                    clipboardText = item.getText().toString();
                } catch (NullPointerException e) {
                }
                Log.d("23132141232131", "Сервис работает");
                Log.d("333333", "" + clipboardText);
                // Text already looked up is not looked up again until the clipboard changes.
                if (!clipboardText.contentEquals("") && !clipboardText.contentEquals(lastClipboardText)) {
                    if (!lookupDefinition(clipboardText).isEmpty()) {
                        showNotification();
                    }
                }
                // This is updated on every pass, even when no definition was found, so unknown
                // text is not queried again until the clipboard changes.
                lastClipboardText = clipboardText;
            }
        };
        handler.post(pollTask);
        return super.onStartCommand(intent, flags, startId);
    }

}
