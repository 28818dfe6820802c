/*
 * Runs the punch feature's pieces in turn under Robolectric. A location request is served from a
 * faked last GPS fix. Quick-punch preferences are saved under one account and read under another.
 * The rule checks run for each duty on a two-schedule day, with the clock set to 12:00. Finally
 * the day's slot list is merged with two records, and every result is printed.
 */
package app.wifi.punch;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.baidu.location.BDLocation;
import com.elnoren.mobile.wifi.bean.AttendanceRules;
import com.elnoren.mobile.wifi.bean.PunchRecord;
import com.elnoren.study.account.Account;
import com.elnoren.study.account.AccountManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

/**
 * Locates for a punch, keeps settings per account, and applies the punch rules around now: 12:00 on
 * Robolectric's clock, which the punch classes read when instrumented.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "app.wifi.punch")
public class PunchExample {

    @Test
    public void run() {
        Context context = RuntimeEnvironment.getApplication();

        // 1. Locating, with a device location.
        Location device = new Location(LocationManager.GPS_PROVIDER);
        device.setLatitude(39.9042);
        device.setLongitude(116.4074);
        // The shadow LocationManager hands this fix out as the last known GPS location.
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, device);
        PunchLocationHelper helper = PunchLocationHelper.getInstance(context);
        helper.setCallback(new PunchLocationHelper.LocationCallback() {
            @Override
            public void onLocationFailed(BDLocation location) {
                System.out.println("location failed, type " + location.getLocType());
            }

            @Override
            public boolean shouldStopLocating() {
                // Returning true asks the helper to stop after the first result; the line after
                // idling prints whether the client is still started.
                return true;
            }

            @Override
            public void onLocationUpdate(BDLocation location) {
                System.out.println("location " + location.getLatitude() + ", " + location.getLongitude());
            }
        });
        helper.requestLocation();
        // Runs whatever the helper posted to the main looper, so the callbacks fire before the
        // check below.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("client still started: " + helper.locationClient.isStarted());

        // 2. Settings per account.
        AccountManager.getInstance().login(new Account("1001"));
        PunchPreferences.saveQuickPunchEnabled(context, true);
        PunchPreferences.saveQuickPunchStartTime(context, "08:30");
        System.out.println("1001: quick punch " + PunchPreferences.isQuickPunchEnabled(context)
                + " from '" + PunchPreferences.getQuickPunchStartTime(context) + "'");
        // Logging in as 2002 without a logout switches accounts, so the reads show the values kept
        // for 2002, not the ones just saved for 1001.
        AccountManager.getInstance().login(new Account("2002"));
        System.out.println("2002: quick punch " + PunchPreferences.isQuickPunchEnabled(context)
                + " from '" + PunchPreferences.getQuickPunchStartTime(context) + "'");

        // 3. Rules on two schedules around now.
        SystemClock.setCurrentTimeMillis(PunchTimeUtils.toMillis("12:00"));
        AttendanceRules rules = new AttendanceRules();
        rules.setScheduleNum(2);
        // 12:00 is 20 minutes before the second start at 12:20 and an hour after the first end at
        // 11:00; punchBeforeTime is 30.
        rules.setPunchBeforeTime(30);
        rules.setStartTime("09:00");
        rules.setEndTime("11:00");
        rules.setSecondStartTime("12:20");
        rules.setSecondEndTime("15:00");
        System.out.println("now 12:00, schedules " + rules.getStartTime() + "-" + rules.getEndTime() + ", "
                + rules.getSecondStartTime() + "-" + rules.getSecondEndTime());
        // Duty indexes 0 to 3 are each checked against the same three rules.
        for (int duty = 0; duty < 4; duty++) {
            System.out.println("duty " + duty + ": canPunch " + PunchRules.canPunch(rules, duty)
                    + ", beforeDutyStart " + PunchRules.isBeforeDutyStart(rules, duty)
                    + ", afterDutyEnd " + PunchRules.isAfterDutyEnd(rules, duty));
        }

        // 4. The day's slots, filled from records.
        List<PunchRecord> slots = PunchRules.buildPunchRecords(rules);
        PunchRecord onDuty = new PunchRecord();
        // This record has seq 1 and duty 1 at 08:50, 10 minutes before the 09:00 start. The second
        // record has duty 2 at 11:10, 10 minutes after the 11:00 end, and no seq.
        onDuty.setSeq(1);
        onDuty.setDuty(1);
        onDuty.setClockinDate(PunchTimeUtils.toMillis("08:50"));
        PunchRecord offDuty = new PunchRecord();
        offDuty.setDuty(2);
        offDuty.setClockinDate(PunchTimeUtils.toMillis("11:10"));
        // mergeRecords writes into the slots list in place; a slot counts as punched when its
        // clockinDate is non-zero.
        PunchRules.mergeRecords(rules, slots, Arrays.asList(onDuty, offDuty));
        for (int i = 0; i < slots.size(); i++) {
            System.out.println("slot " + i + " set " + slots.get(i).getSettingTime()
                    + " punched " + (slots.get(i).getClockinDate() != 0));
        }
        System.out.println("last punched slot " + PunchRules.findLastValidIndex(slots)
                + ", state " + Arrays.toString(PunchRules.getPunchState(rules, slots)));
    }
}
