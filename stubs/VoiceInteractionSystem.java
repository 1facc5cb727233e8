/* Stand-in for the device's voice interaction system: keeps keyphrase models, sends intents as an
 * assistant does, and is the start (README.md). */
import static android.hardware.soundtrigger.KeyphraseEnrollmentInfo.*;
import static android.hardware.soundtrigger.SoundTrigger.*;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.android.internal.app.IVoiceInteractionManagerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class VoiceInteractionSystem extends IVoiceInteractionManagerService.Default {
    public final Map<String, KeyphraseSoundModel> models = new TreeMap<>();

    public VoiceInteractionSystem() {
        ShadowServiceManager.addBinderService(Context.VOICE_INTERACTION_MANAGER_SERVICE,
                IVoiceInteractionManagerService.class, this);
    }

    /**
     * Keeps models only in this in-memory map, keyed by the first keyphrase's id and language tag,
     * and skips the caller permission check. The platform service checks that permission and
     * stores models in its database.
     */
    @Override
    public int updateKeyphraseSoundModel(KeyphraseSoundModel model) {
        Keyphrase keyphrase = model.getKeyphrases()[0];
        models.put(keyphrase.getId() + " " + keyphrase.getLocale().toLanguageTag(), model);
        return STATUS_OK;
    }

    @Override
    public int deleteKeyphraseSoundModel(int keyphraseId, String bcp47Locale) {
        return models.remove(keyphraseId + " " + bcp47Locale) != null ? STATUS_OK : STATUS_ERROR;
    }

    /** Returns the service's last log before onDestroy. */
    public static String send(Class<? extends IntentService> service, Intent intent) {
        Robolectric.buildIntentService(service, intent).create().handleIntent().destroy();
        var logs = ShadowLog.getLogsForTag("EnrollmentService");
        return logs.get(logs.size() - 2).msg;
    }

    public static String send(Class<? extends IntentService> service, String actionHintLocale) {
        String[] fields = actionHintLocale.split(",", 3);
        return send(service, new Intent(ACTION_MANAGE_VOICE_KEYPHRASES)
                .putExtra(EXTRA_VOICE_KEYPHRASE_ACTION, Integer.parseInt(fields[0]))
                .putExtra(EXTRA_VOICE_KEYPHRASE_HINT_TEXT, fields[1])
                .putExtra(EXTRA_VOICE_KEYPHRASE_LOCALE, fields[2]));
    }

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        var service = Class.forName(System.getProperty("service",
                "com.android.hotwordenrollment.common.EnrollmentService"))
                .asSubclass(IntentService.class);
        for (String item : System.getProperty("intents", "").split(";")) {
            send(service, item);
        }
        System.out.println("Models kept: " + models);
    }
}
