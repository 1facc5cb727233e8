/*
 * Runs as a foreground intent service that takes voice keyphrase management intents one at a time
 * on a worker thread, checks their action, hint text and locale, and passes them to
 * EnrollmentUtil.startAction, logging whether it succeeded. onCreate must post the notification
 * and build the EnrollmentUtil before any intent is handled, since parsing queries its supported
 * locales. The parsed values live in fields that each handled intent overwrites.
 */
package com.android.hotwordenrollment.common;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

public class EnrollmentService extends IntentService {
    private static final String TAG = EnrollmentService.class.getSimpleName();

    private EnrollmentUtil mEnrollmentUtil;

    private int mKeyphraseAction;
    private String mHintText;
    private String mBcp47Locale;

    public EnrollmentService() {
        super(EnrollmentService.class.getSimpleName());
    }

    @Override
    public void onCreate() {
        Log.d(TAG, "onCreate");
        super.onCreate();
        startForegroundWithNotification();
        mEnrollmentUtil = new EnrollmentUtil(getApplicationContext());
    }

    /**
     * The channel id is the package name, and the builder posts on that same id. Icon and title
     * are looked up by resource name in the running app's package, so it must define drawable
     * ic_app and string notification_msg; otherwise getIdentifier returns 0 and getString throws.
     */
    private void startForegroundWithNotification() {
        String pkgName = EnrollmentService.class.getPackage().getName();
        String className = EnrollmentService.class.getSimpleName();
        NotificationChannel chan =
                new NotificationChannel(pkgName, className, NotificationManager.IMPORTANCE_NONE);
        chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        NotificationManager manager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(chan);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, pkgName);
        Notification notification =
                builder.setOngoing(true)
                        .setSmallIcon(getResources().getIdentifier(
                                "ic_app",
                                "drawable",
                                getPackageName()))
                        .setContentTitle(getResources().getString(getResources().getIdentifier(
                                "notification_msg", "string", getPackageName())))
                        .setPriority(NotificationManager.IMPORTANCE_MIN)
                        .setCategory(Notification.CATEGORY_SERVICE)
                        .build();
        startForeground(1, notification);
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        super.onDestroy();
        // Passing true also removes the ongoing notification posted in onCreate.
        stopForeground(true);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d(TAG, "onStartCommand");

        // Any failed check drops the intent after the error is logged, so startAction runs only
        // with a non-empty hint and a supported locale.
        if (!parseIntent(intent)) {
            return;
        }
        Log.d(TAG, "Started for action: "
                + mKeyphraseAction + ", keyphrase: " + mHintText + ", locale: " + mBcp47Locale);

        if (mEnrollmentUtil.startAction(mKeyphraseAction, mHintText, mBcp47Locale)) {
            Log.i(TAG, "action " + mKeyphraseAction + ", keyphrase " + mHintText
                    + ", operation succeeded for " + mBcp47Locale);
        } else {
            Log.i(TAG, "action " + mKeyphraseAction + ", keyphrase " + mHintText
                    + ", operation failed for " + mBcp47Locale);
        }
    }

    private boolean parseIntent(Intent intent) {
        if (!"com.android.intent.action.MANAGE_VOICE_KEYPHRASES".equals(intent.getAction())) {
            Log.e(TAG, "Enrollment should be started only to manage keyphrases");
            return false;
        }

        // A missing action extra yields -1, which is not checked here and reaches startAction as
        // is.
        mKeyphraseAction = intent.getIntExtra("com.android.intent.extra.VOICE_KEYPHRASE_ACTION", -1);
        mHintText = intent.getStringExtra("com.android.intent.extra.VOICE_KEYPHRASE_HINT_TEXT");
        if (TextUtils.isEmpty(mHintText)) {
            Log.e(TAG, "Enrollment started without the hint text");
            return false;
        }
        mBcp47Locale = intent.getStringExtra("com.android.intent.extra.VOICE_KEYPHRASE_LOCALE");
        if (TextUtils.isEmpty(mBcp47Locale)) {
            Log.e(TAG, "Enrollment started without the locale");
            return false;
        }
        // The locale string must appear exactly in the collection returned by EnrollmentUtil, so a
        // different spelling of the same locale is rejected.
        if (!mEnrollmentUtil.getSupportedLocales().contains(mBcp47Locale)) {
            Log.e(TAG, "Enrollment doesn't support the locale: " + mBcp47Locale
                    + " for keyphrase " + mHintText);
            return false;
        }

        return true;
    }
}
