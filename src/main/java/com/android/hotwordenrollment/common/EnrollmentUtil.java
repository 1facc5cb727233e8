/*
 * Wraps the system voice interaction manager binder service so the app can enroll, re-enroll or
 * delete one fixed keyphrase sound model per locale. The constructor looks up the service once.
 * startAction then turns each keyphrase action into an update or a delete call and reduces every
 * outcome to a boolean. A remote failure and an unknown action both give false.
 */
package com.android.hotwordenrollment.common;

import static android.hardware.soundtrigger.KeyphraseEnrollmentInfo.*;
import static android.hardware.soundtrigger.SoundTrigger.*;

import android.content.Context;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;

import com.android.internal.app.IVoiceInteractionManagerService;

import java.util.*;

/** Hands this app's keyphrase models to the system. */
public class EnrollmentUtil {
    private static final String TAG = EnrollmentUtil.class.getSimpleName();
    /**
     * Every model uses this one id, so a delete by id and locale reaches whatever an enroll stored
     * for that locale.
     */
    private static final int KEYPHRASE_ID = 101;

    private final IVoiceInteractionManagerService mService;

    public EnrollmentUtil(Context context) {
        mService = IVoiceInteractionManagerService.Stub.asInterface(
                ServiceManager.getService(Context.VOICE_INTERACTION_MANAGER_SERVICE));
    }

    public Set<String> getSupportedLocales() {
        return Set.of("en-US");
    }

    public boolean startAction(int keyphraseAction, String hintText, String bcp47Locale) {
        try {
            if (keyphraseAction == MANAGE_ACTION_UN_ENROLL) {
                return mService.deleteKeyphraseSoundModel(KEYPHRASE_ID, bcp47Locale) == STATUS_OK;
            }
            if (keyphraseAction == MANAGE_ACTION_ENROLL
                    || keyphraseAction == MANAGE_ACTION_RE_ENROLL) {
                // The recognition users array is empty, and the locale comes from the tag as
                // given.
                Keyphrase keyphrase = new Keyphrase(KEYPHRASE_ID, RECOGNITION_MODE_VOICE_TRIGGER,
                        Locale.forLanguageTag(bcp47Locale), hintText, new int[0]);
                // The model gets a fresh random UUID on each call, with empty sound data and
                // exactly one keyphrase.
                return mService.updateKeyphraseSoundModel(new KeyphraseSoundModel(UUID.randomUUID(),
                        null, new byte[0], new Keyphrase[] {keyphrase})) == STATUS_OK;
            }
            Log.e(TAG, "Unknown action " + keyphraseAction);
        } catch (RemoteException e) {
            Log.e(TAG, "System call failed", e);
        }
        return false;
    }
}
