/*
 * Tests the attendance rules against chosen clock times. now sets Robolectric's wall clock, rules
 * builds a one- or two-schedule AttendanceRules from a lead time and start/end pairs, and record
 * builds a punch record. The tests cover whether a punch is allowed, the checks before a duty
 * start and after a duty end, and the two-number punch state. They also cover how day slots are
 * built from the rules and filled from punch records.
 */
package app.wifi.punch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;

import com.elnoren.mobile.wifi.bean.AttendanceRules;
import com.elnoren.mobile.wifi.bean.PunchRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

/** PunchRules reads System.currentTimeMillis(); instrumented here, it follows Robolectric's clock. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "app.wifi.punch")
public class PunchRulesTest {

    /**
     * PunchTimeUtils turns the clock time into millis, which become Robolectric's current time,
     * the time PunchRules reads as now.
     */
    private static void now(String time) {
        SystemClock.setCurrentTimeMillis(PunchTimeUtils.toMillis(time));
    }

    /**
     * The schedule count is half the number of times, so two times give one schedule and four give
     * two. At least two times must be passed, and only the four-time form sets the second pair.
     */
    private static AttendanceRules rules(int punchBefore, String... times) {
        AttendanceRules rules = new AttendanceRules();
        rules.setScheduleNum(times.length / 2);
        rules.setPunchBeforeTime(punchBefore);
        rules.setStartTime(times[0]);
        rules.setEndTime(times[1]);
        if (times.length == 4) {
            rules.setSecondStartTime(times[2]);
            rules.setSecondEndTime(times[3]);
        }
        return rules;
    }

    private static PunchRecord record(int seq, int duty, String clockIn) {
        PunchRecord record = new PunchRecord();
        record.setSeq(seq);
        record.setDuty(duty);
        record.setClockinDate(PunchTimeUtils.toMillis(clockIn));
        return record;
    }

    @Test
    public void mayPunchAndDutyChecksOnOneSchedule() {
        now("12:00");
        // At 12:00 against a 12:30 start, the lead time decides the answer: 0 and 40 are allowed
        // and 10 is not. The same lead of 10 passes when the second argument is 1.
        assertTrue(PunchRules.canPunch(rules(0, "12:30", "18:00"), 0));
        assertFalse(PunchRules.canPunch(rules(10, "12:30", "18:00"), 0));
        assertTrue(PunchRules.canPunch(rules(40, "12:30", "18:00"), 0));
        assertTrue(PunchRules.canPunch(rules(10, "12:30", "18:00"), 1));
        assertFalse(PunchRules.canPunch(rules(600, "12:30", "18:00"), 2));

        assertTrue(PunchRules.isBeforeDutyStart(rules(0, "09:00", "18:00"), 1));
        // At 12:00 an 11:00 end has already gone by, and that turns this answer to false.
        assertFalse(PunchRules.isBeforeDutyStart(rules(0, "09:00", "11:00"), 1));
        assertFalse(PunchRules.isBeforeDutyStart(rules(0, "09:00", "18:00"), 3));
        assertTrue(PunchRules.isAfterDutyEnd(rules(0, "09:00", "18:00"), 0));
        assertFalse(PunchRules.isAfterDutyEnd(rules(0, "12:30", "18:00"), 0));
        assertFalse(PunchRules.isAfterDutyEnd(rules(0, "09:00", "18:00"), 1));
    }

    @Test
    public void mayPunchAndDutyChecksOnTwoSchedules() {
        now("12:00");
        AttendanceRules rules = rules(30, "08:00", "11:00", "13:00", "17:00");
        assertTrue(PunchRules.canPunch(rules, 0));
        assertFalse(PunchRules.canPunch(rules, 2));
        assertTrue(PunchRules.canPunch(rules(90, "08:00", "11:00", "13:00", "17:00"), 2));
        assertFalse(PunchRules.isBeforeDutyStart(rules, 1));
        assertTrue(PunchRules.isBeforeDutyStart(rules, 3));
        assertTrue(PunchRules.isAfterDutyEnd(rules, 0));
        assertFalse(PunchRules.isAfterDutyEnd(rules, 2));
    }

    @Test
    public void punchStateFollowsTheWindowAndWhatWasPunched() {
        AttendanceRules two = rules(0, "08:00", "11:00", "13:00", "17:00");
        // For the two-schedule rules there is one slot per start and end time, four in all.
        List<PunchRecord> slots = PunchRules.buildPunchRecords(two);
        AttendanceRules one = rules(0, "09:00", "18:00");
        List<PunchRecord> daySlots = PunchRules.buildPunchRecords(one);
        now("08:30");
        assertArrayEquals(new int[]{1, 0}, PunchRules.getPunchState(two, slots));
        assertArrayEquals(new int[]{1, 0}, PunchRules.getPunchState(one, daySlots));
        // Filling slot 0, the first start, moves the two-schedule state from {1, 0} to {2, 1}.
        slots.get(0).setClockinDate(PunchTimeUtils.toMillis("07:55"));
        assertArrayEquals(new int[]{2, 1}, PunchRules.getPunchState(two, slots));
        now("12:10");
        // By 12:10 the state moves on to the second schedule. Punching slot 2 at 12:05 then gives
        // {2, 3}, which is unchanged at 16:00.
        assertArrayEquals(new int[]{1, 2}, PunchRules.getPunchState(two, slots));
        slots.get(2).setClockinDate(PunchTimeUtils.toMillis("12:05"));
        assertArrayEquals(new int[]{2, 3}, PunchRules.getPunchState(two, slots));
        now("16:00");
        assertArrayEquals(new int[]{2, 3}, PunchRules.getPunchState(two, slots));
        // With nothing punched, the one-schedule day gives {2, 1} at 16:00, between its 09:00
        // start and 18:00 end.
        assertArrayEquals(new int[]{2, 1}, PunchRules.getPunchState(one, daySlots));
    }

    @Test
    public void daySlotsAreBuiltAndFilledBySeqAndByClockInTime() {
        AttendanceRules two = rules(0, "08:00", "11:00", "13:00", "17:00");
        two.setPunchShowStatus(1);
        List<PunchRecord> slots = PunchRules.buildPunchRecords(two);
        assertEquals(4, slots.size());
        assertEquals("13:00", slots.get(2).getSettingTime());
        assertEquals(1, slots.get(3).getStatus());
        // -1 from findLastValidIndex means no slot has a clock-in yet.
        assertEquals(-1, PunchRules.findLastValidIndex(slots));

        // Midpoints 09:30, 12:00, 15:00: first on-duty record wins, last off-duty record wins,
        // an off-duty record in an on-duty window is dropped.
        PunchRules.mergeRecords(two, slots, Arrays.asList(
                record(0, 1, "07:50"), record(0, 1, "07:58"),
                record(0, 2, "11:05"), record(0, 2, "11:30"),
                record(0, 2, "12:30")));
        assertEquals(PunchTimeUtils.toMillis("07:50"), slots.get(0).getClockinDate());
        assertEquals(PunchTimeUtils.toMillis("11:30"), slots.get(1).getClockinDate());
        assertEquals(0, slots.get(2).getClockinDate());
        // Slot 1, filled with 11:30, is now the latest filled slot.
        assertEquals(1, PunchRules.findLastValidIndex(slots));

        // The seq 4 record lands in slot 3; the merge sets its clock-in while the setting time
        // stays 17:00.
        PunchRules.mergeRecords(two, slots, Arrays.asList(record(4, 2, "17:10")));
        assertEquals(PunchTimeUtils.toMillis("17:10"), slots.get(3).getClockinDate());
        assertEquals("17:00", slots.get(3).getSettingTime());
        assertEquals(3, PunchRules.findLastValidIndex(slots));

        // applyRecord places a single record: seq 3 fills slot 2 with 12:55.
        PunchRules.applyRecord(two, slots, record(3, 1, "12:55"));
        assertEquals(PunchTimeUtils.toMillis("12:55"), slots.get(2).getClockinDate());

        AttendanceRules one = rules(0, "09:00", "18:00");
        List<PunchRecord> daySlots = PunchRules.buildPunchRecords(one);
        // With one schedule, a seq 3 record fills no slot, so the index stays -1.
        PunchRules.applyRecord(one, daySlots, record(3, 1, "08:55"));
        assertEquals(-1, PunchRules.findLastValidIndex(daySlots));
        // A seq 0 off-duty record at 17:30 is placed by its time, into slot 1.
        PunchRules.mergeRecords(one, daySlots, Arrays.asList(record(0, 2, "17:30")));
        assertEquals(1, PunchRules.findLastValidIndex(daySlots));
    }
}
