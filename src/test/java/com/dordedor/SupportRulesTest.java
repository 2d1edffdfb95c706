/*
 * Checks the static helpers in SharedObjects that other screens rely on: date pattern conversion,
 * zero padding and age from a birth date. It also checks that a signed-in user is stored and read
 * back, and that logout clears the stored values and starts the login screen in a new task.
 */
package com.dordedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.dordedor.bean.LoginBean;
import com.dordedor.utils.AppConstants;
import com.dordedor.utils.SharedObjects;

import java.time.LocalDate;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The shared rules that log in, log out and every dated screen rest on. */
public class SupportRulesTest extends JobTestBase {

    @Test
    public void datesConvertBetweenPatternsAndPad() {
        assertEquals("05-03-2024", SharedObjects.convertDateFormat("2024-03-05", AppConstants.DATE_FORMAT_API, AppConstants.DATE_FORMAT));
        assertEquals("05 Mar 2024", SharedObjects.convertDateFormat("05-03-2024", AppConstants.DATE_FORMAT, AppConstants.DATE_FORMAT_DD_MMM_YYYY));
        assertEquals("02:07 PM", SharedObjects.convertDateFormat("2024-03-05 14:07:00", AppConstants.DATE_TIME_FORMAT_CLOCK_IN, AppConstants.DATE_TIME_ATTENDANCE));
        assertEquals("09:30 AM", SharedObjects.convertDateFormat("09:30", AppConstants.HOUR_WORK_API, AppConstants.DATE_TIME_ATTENDANCE));
        // Both a date that does not match the input pattern and a null date come back as an empty
        // string, not an exception.
        assertEquals("", SharedObjects.convertDateFormat("05/03/2024", AppConstants.DATE_FORMAT_API, AppConstants.DATE_FORMAT));
        assertEquals("", SharedObjects.convertDateFormat(null, AppConstants.DATE_FORMAT_API, AppConstants.DATE_FORMAT));
        // Single digits get a leading zero, while two-digit numbers stay unchanged.
        assertEquals("07", SharedObjects.pad(7));
        assertEquals("10", SharedObjects.pad(10));
    }

    @Test
    public void ageTurnsOnTheBirthday() {
        // Birth dates are taken relative to today, so the boundaries below hold on any run date.
        LocalDate born = LocalDate.now().minusYears(30);
        assertEquals("30", age(born));
        // A birth date one day earlier means the birthday was yesterday, so the age is already 30;
        // one day later means the birthday is tomorrow, so the age is still 29.
        assertEquals("30", age(born.minusDays(1)));
        assertEquals("29", age(born.plusDays(1)));
        // These two dates cross a month boundary, so the age must depend on both the month and the
        // day.
        assertEquals("30", age(born.minusMonths(1).plusDays(3)));
        assertEquals("29", age(born.plusMonths(1).minusDays(3)));
    }

    @Test
    public void storedUserRoundTripsAndLogoutClearsIt() {
        // Signing in as admin5 stores that user's record, which is read back below.
        login("admin5");
        Application app = RuntimeEnvironment.getApplication();
        SharedObjects shared = new SharedObjects(app);
        LoginBean.Result user = shared.getUserInfo();
        assertEquals("1001", user.getEmpl_id());
        assertEquals("1", user.getIs_admin());
        assertEquals("5", user.getAdmin_type());
        assertEquals("no", user.getIs_manager());
        assertEquals("1", user.getUnit());

        // Three keys are set before logout, so the loop below can check that logout cleared each
        // of them.
        shared.preferencesEditor.setPreference(AppConstants.USER_IMAGE, "abc");
        shared.preferencesEditor.setPreference(AppConstants.IS_FIRST_TIME, "NotFirstTime");
        shared.preferencesEditor.setPreference("punch", "out");
        shared.removeAllPreferenceOnLogout(app);
        assertNull(shared.getUserInfo());
        for (String key : new String[] {AppConstants.USER_IMAGE, AppConstants.IS_FIRST_TIME, "punch"}) {
            // A cleared key reads back as an empty string.
            assertEquals("", shared.preferencesEditor.getPreference(key));
        }
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        // The login screen is started with FLAG_ACTIVITY_NEW_TASK, because Android requires that
        // flag when an activity is started from a non-activity context.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // After logout, a freshly built login screen stays open instead of finishing at once.
        assertFalse(Robolectric.buildActivity(LoginActivity.class).setup().get().isFinishing());
    }

    private static String age(LocalDate born) {
        // getAge takes the year, month and day as separate numbers, with the month counted from 1.
        return SharedObjects.getAge(born.getYear(), born.getMonthValue(), born.getDayOfMonth());
    }
}
