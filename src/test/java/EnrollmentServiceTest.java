/*
 * Robolectric tests drive EnrollmentService through VoiceInteractionSystem, which registers itself
 * as the binder service and returns the service's second-to-last log message. They check the
 * foreground notification lifecycle and a full enroll, re-enroll and un-enroll cycle against the
 * models kept. They also check which requests are refused outright and which reach EnrollmentUtil
 * and fail.
 */
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.android.hotwordenrollment.xgoogle.EnrollmentService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class EnrollmentServiceTest {
    /**
     * Building this field registers the instance as the service, and JUnit creates a new test
     * object per test, so each test starts with no models.
     */
    private final VoiceInteractionSystem system = new VoiceInteractionSystem();

    /**
     * The item has the form action,hint,locale, so "0,Hello,en-US" sends action 0 with hint Hello
     * for en-US.
     */
    private static String send(String item) {
        return VoiceInteractionSystem.send(EnrollmentService.class, item);
    }

    @Test
    public void runsInTheForegroundUntilDestroyed() {
        var controller = Robolectric.buildIntentService(EnrollmentService.class).create();
        var notification = shadowOf(controller.get()).getLastForegroundNotification();
        assertEquals("com.android.hotwordenrollment.common", notification.getChannelId());
        assertEquals("ic_app", controller.get().getResources()
                .getResourceEntryName(notification.getSmallIcon().getResId()));
        assertEquals("Managing voice keyphrases", notification.extras.getString("android.title"));
        assertTrue(shadowOf(controller.destroy().get()).isForegroundStopped());
    }

    @Test
    public void enrollReEnrollAndUnEnroll() {
        assertTrue(send("0,Hello,en-US").contains("succeeded"));
        assertTrue(send("1,Hi,en-US").contains("succeeded"));
        // The key is the fixed id 101 plus the locale tag, and the re-enroll replaced the earlier
        // model, so the hint is now Hi.
        assertEquals("Hi", system.models.get("101 en-US").getKeyphrases()[0].getText());
        assertTrue(send("2,Hi,en-US").contains("succeeded"));
        // The first delete removed the model, so the second finds nothing and the fake service
        // reports an error.
        assertTrue(send("2,Hi,en-US").contains("failed"));
    }

    @Test
    public void refusedIntentsAndUnknownActions() {
        assertTrue(VoiceInteractionSystem.send(EnrollmentService.class, new Intent("other"))
                .startsWith("Enrollment"));
        // An empty hint, an empty locale and a locale that differs in case from the supported
        // en-US are all expected to be refused before any system call.
        assertTrue(send("0,,en-US").startsWith("Enrollment"));
        assertTrue(send("0,Hi,").startsWith("Enrollment"));
        assertTrue(send("0,Hi,en-us").startsWith("Enrollment"));
        // Action 7 passes the checks but matches no branch in startAction, which logs it and
        // returns false.
        assertTrue(send("7,Hi,en-US").contains("failed"));
    }
}
