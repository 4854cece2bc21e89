package com.obsarix.designrescollection;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.obsarix.designrescollection.activity.LoginActivity;

import org.junit.Test;

import stubserver.StubServer;

/** A failed server call: its message shows and the screen stays. */
public class RulesTest extends AppTestBase {

    @Test
    public void loginWithTheServerDownShowsTheFailureAndStays() {
        StubServer.stop();
        Activity login = start(LoginActivity.class, null);
        logIn(login, "13800138000");
        waitUntil(() -> toast() != null);
        // the failed call's own message, as LoginActivity's onError shows it
        assertTrue(toast(), toast().startsWith("Failed to connect"));
        assertNull(shadowOf(login).peekNextStartedActivity());
    }
}
