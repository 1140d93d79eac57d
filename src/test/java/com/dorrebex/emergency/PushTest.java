/*
 * These tests drive InfoIntentService directly with intents carrying either a client id or a
 * payload, under the push SDK's extra keys. A refused client id binding shows one of two messages:
 * the first when no screen is tracked, the second from home, which also reopens login. A payload
 * becomes exactly one notification titled with the app name, whose content intent opens home.
 */
package com.dorrebex.emergency;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.dorrebex.emergency.activities.HomeActivity;
import com.dorrebex.emergency.activities.LoginActivity;
import com.dorrebex.emergency.models.UserInfo;
import com.dorrebex.emergency.service.InfoIntentService;
import com.igexin.sdk.GTIntentService;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** J3: a refused client id binding; J4: a push message becomes a notification that opens home. */
public class PushTest extends AppTestBase {

    /**
     * Creates the service and runs one start command synchronously, with no flags and start id 1.
     */
    private void deliverClientId(String clientId) {
        Intent intent = new Intent(app, InfoIntentService.class).putExtra(GTIntentService.EXTRA_CLIENT_ID, clientId);
        Robolectric.buildService(InfoIntentService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void refusedBindingToastsAndFromHomeGoesBackToLogin() {
        // no screen tracked yet
        deliverClientId("c1");
        // With no screen tracked yet, the first failure message shows and no activity opens.
        waitForToast(string(R.string.login_err_clientid_bind_failed_1));
        assertNull(shadowOf(app).getNextStartedActivity());

        // The flag is cleared before logging in, so the login starts from an unregistered push
        // state.
        InfoIntentService.isRegistered = false;
        loginAdmin().pause();
        // Replacing the token makes the server refuse the c2 binding while home is the tracked
        // screen.
        UserInfo.getUserInstance().setToken("stale");
        deliverClientId("c2");
        waitForToast(string(R.string.login_err_clientid_bind_failed_2));
        nextStarted(LoginActivity.class);
    }

    @Test
    public void pushedPayloadIsShownAsNotificationOpeningHome() {
        Intent push = new Intent(app, InfoIntentService.class).putExtra(GTIntentService.EXTRA_PAYLOAD, "化工区东门火警演练".getBytes());
        Robolectric.buildService(InfoIntentService.class, push).create().startCommand(0, 1);

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> all = shadowOf(nm).getAllNotifications();
        // Exactly one notification is posted per payload.
        assertEquals(1, all.size());
        Notification n = all.get(0);
        assertEquals("化工区东门火警演练", shadowOf(n).getContentText().toString());
        assertEquals(string(R.string.app_name), shadowOf(n).getContentTitle().toString());
        // The saved intent inside the PendingIntent is the one that runs when the notification is
        // tapped.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(HomeActivity.class.getName(), open.getComponent().getClassName());
    }
}
