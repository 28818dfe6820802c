/*
 * Checks that punch preferences are kept per logged-in account. Values saved under one account
 * read back as defaults under another and reappear unchanged when the first account logs in again.
 */
package app.wifi.punch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.elnoren.study.account.Account;
import com.elnoren.study.account.AccountManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PunchPreferencesTest {

    @After
    public void tearDown() {
        // Logging out after each test keeps an account from staying current into the next one.
        AccountManager.getInstance().logout();
    }

    @Test
    public void settingsSavedUnderOneAccountAreNotSeenUnderAnother() {
        Context context = RuntimeEnvironment.getApplication();
        AccountManager.getInstance().login(new Account("1001"));
        PunchPreferences.saveQuickPunchEnabled(context, true);
        PunchPreferences.saveQuickPunchStartTime(context, "08:30");
        PunchPreferences.saveLastPunchTime(context, 1234L);
        PunchPreferences.saveAutoPunchRedDot(context);

        // Logging a second account in, with no logout in between, switches the current account.
        AccountManager.getInstance().login(new Account("2002"));
        assertFalse(PunchPreferences.isQuickPunchEnabled(context));
        // Each getter falls back to its default here: false, an empty string or 0.
        assertEquals("", PunchPreferences.getQuickPunchStartTime(context));
        assertEquals(0L, PunchPreferences.getLastPunchTime(context));
        assertFalse(PunchPreferences.isAutoPunchRedDot(context));

        AccountManager.getInstance().login(new Account("1001"));
        assertTrue(PunchPreferences.isQuickPunchEnabled(context));
        assertEquals("08:30", PunchPreferences.getQuickPunchStartTime(context));
        assertEquals(1234L, PunchPreferences.getLastPunchTime(context));
        assertTrue(PunchPreferences.isAutoPunchRedDot(context));
    }
}
