/*
 * Static rules that lay out a day's punch slots from the attendance settings and decide which slot
 * applies now. A schedule count of exactly 2 means four slots: positions 0 and 2 are starts and 1
 * and 3 are ends. getScheduleTimes and the slot logic treat any other count as two slots.
 * getScheduleTimes produces the slot times and getMidpoints splits the day between neighbouring
 * slots. canPunch, isBeforeDutyStart, isAfterDutyEnd and getPunchState compare
 * System.currentTimeMillis with those values, so repeated calls can give different answers.
 * mergeRecords and applyRecord copy fetched records into the list from buildPunchRecords through
 * copyFields.
 */
package app.wifi.punch;

import com.elnoren.mobile.wifi.bean.AttendanceRules;
import com.elnoren.mobile.wifi.bean.PunchRecord;

import java.util.ArrayList;
import java.util.List;

public class PunchRules {

    /**
     * 能否进行打卡
     *
     * @param attendanceRules 设置的规则
     * @param duty            打卡位置（0-3）
     */
    public static boolean canPunch(AttendanceRules attendanceRules, int duty) {
        // 能否进行打卡规则判断
        // 下班打卡位置不受提前打卡限制
        if (duty == 1 || duty == 3) {
            // End positions are never held back by the early-punch window; only positions 0 and 2
            // are checked below.
            return true;
        }
        // 未设置提前打卡时间时不限制
        if (attendanceRules.getPunchBeforeTime() <= 0) {
            // A lead time of zero or less lets a start punch happen at any time.
            return true;
        }
        // 提前打卡的分钟数换算成毫秒
        long leadMillis = attendanceRules.getPunchBeforeTime() * 60 * 1000;
        // 根据时间段设置来计算
        long[] times = getScheduleTimes(attendanceRules);
        // 根据能否提前打卡时间，和当前时间，判断是否在规定的区间内
        if (times.length == 4) {
            // Position 0 is compared with the first start time and position 2 with the second.
            // Example: a lead of 30 minutes is 30*60*1000 = 1,800,000 ms, so with a 09:00 start,
            // position 0 is allowed from 08:30 onward.
            if (System.currentTimeMillis() + leadMillis >= times[0]
                    && duty == 0) {
                return true;
            } else if (System.currentTimeMillis() + leadMillis >= times[2]
                    && duty == 2) {
                return true;
            }
        } else {
            // With two slots only position 0 can pass, and position 2 falls through to false.
            if (System.currentTimeMillis() + leadMillis >= times[0]
                    && duty == 0) {
                return true;
            }
        }
        // Reached when the clock plus the lead is still before the slot's time, or for a position
        // the schedule does not have.
        return false;
    }

    /**
     * 当前时间是否早于该下班打卡位置的设定时间
     *
     * @param attendanceRules 规则设置
     * @param duty            打卡位置（0-3）
     */
    public static boolean isBeforeDutyStart(AttendanceRules attendanceRules, int duty) {
        // 上班打卡位置不判断
        if (duty == 0 || duty == 2) {
            // Positions 0 and 2 always give false.
            return false;
        }
        // 根据时间段设置来计算
        long[] times = getScheduleTimes(attendanceRules);
        if (times.length == 4) {
            // times[duty] indexes the slot directly, so position 1 is tested against the first end
            // time and position 3 against the second; for example, 17:40 against an 18:00 end
            // gives true.
            if (duty == 1 && System.currentTimeMillis() < times[duty]) {
                return true;
            } else if (duty == 3 && System.currentTimeMillis() < times[duty]) {
                return true;
            }
        } else {
            // With two slots only position 1 is tested, and position 3 gives false without reading
            // the two-entry array.
            if (duty == 1 && System.currentTimeMillis() < times[duty]) {
                return true;
            }
        }
        return false;
    }


    /**
     * 当前时间是否晚于该上班打卡位置的设定时间
     *
     * @param attendanceRules 规则设置
     * @param duty            打卡位置（0-3）
     */
    public static boolean isAfterDutyEnd(AttendanceRules attendanceRules, int duty) {
        // 下班打卡位置不判断
        if (duty == 1 || duty == 3) {
            // Positions 1 and 3 always give false.
            return false;
        }
        // 根据时间段设置来计算
        long[] times = getScheduleTimes(attendanceRules);
        if (times.length == 4) {
            // True once the clock is strictly past the start time of position 0 or 2: 09:01
            // against 09:00 gives true, while the exact millisecond of 09:00 gives false.
            if (duty == 0 && System.currentTimeMillis() > times[duty]) {
                return true;
            } else if (duty == 2 && System.currentTimeMillis() > times[duty]) {
                return true;
            }
        } else {
            // With two slots only position 0 is tested.
            if (duty == 0 && System.currentTimeMillis() > times[duty]) {
                return true;
            }
        }
        return false;
    }


    /**
     * 按班次数生成打卡记录列表
     *
     * @param attendanceRules 规则设置
     */
    public static List<PunchRecord> buildPunchRecords(AttendanceRules attendanceRules) {
        // Makes scheduleNum*2 records, so 2 gives four and 1 gives two. A count of 0 gives an
        // empty list, and a negative count makes the ArrayList constructor throw
        // IllegalArgumentException.
        List<PunchRecord> punches = new ArrayList<>(attendanceRules.getScheduleNum() * 2);

        for (int i = 0; i < attendanceRules.getScheduleNum() * 2; i++) {
            PunchRecord record = new PunchRecord();
            // 显示打卡状态
            record.setStatus(attendanceRules.getPunchShowStatus());
            // Only the first four records get a setting time; any further ones keep PunchRecord's
            // initial value.
            if (i == 0) {
                record.setSettingTime(attendanceRules.getStartTime());
            } else if (i == 1) {
                record.setSettingTime(attendanceRules.getEndTime());
            } else if (i == 2) {
                record.setSettingTime(attendanceRules.getSecondStartTime());
            } else if (i == 3) {
                record.setSettingTime(attendanceRules.getSecondEndTime());
            }

            punches.add(record);
        }
        return punches;
    }

    /**
     * Returns four values in slot order when the schedule count is exactly 2, and two values for
     * any other count.
     */
    public static long[] getScheduleTimes(AttendanceRules attendanceRules){
        if (attendanceRules.getScheduleNum() == 2) {
            // 根据时间段设置来计算
            return new long[]{
                    PunchTimeUtils.toMillis(attendanceRules.getStartTime()),
                    PunchTimeUtils.toMillis(attendanceRules.getEndTime()),
                    PunchTimeUtils.toMillis(attendanceRules.getSecondStartTime()),
                    PunchTimeUtils.toMillis(attendanceRules.getSecondEndTime())
            };
        } else {
            return new long[]{
                    PunchTimeUtils.toMillis(attendanceRules.getStartTime()),
                    PunchTimeUtils.toMillis(attendanceRules.getEndTime())
            };
        }
    }


    /**
     * 计算相邻打卡时间的中间值
     */
    public static long[] getMidpoints(long[] times) {
        if (times.length == 4) {
            // Each midpoint is half the gap added to the earlier time, which equals (a+b)/2
            // without forming the sum; 09:00, 12:00, 13:00 and 18:00 give 10:30, 12:30 and 15:30.
            return new long[]{
                    (times[1] - times[0]) / 2 + times[0],
                    (times[2] - times[1]) / 2 + times[1],
                    (times[3] - times[2]) / 2 + times[2]
            };
        }else{
            // Any length other than four reads only the first two entries; 09:00 and 18:00 give
            // 13:30.
            return new long[]{
                    (times[1] - times[0]) / 2 + times[0]
            };
        }

    }


    /**
     * @param record 需要赋值的对象
     * @param data   被copy的对象
     */
    public static PunchRecord copyFields(PunchRecord record, PunchRecord data) {
        // Copies twenty fields from data into record. Status and setting time are not among them,
        // so a slot keeps the values buildPunchRecords gave it.
        record.setDuty(data.getDuty());
        record.setId(data.getId());
        record.setAutomatic(data.getAutomatic());
        record.setClockinLngLat(data.getClockinLngLat());
        record.setClockinAddress(data.getClockinAddress());
        record.setWifiMac(data.getWifiMac());
        record.setUpdatetime(data.getUpdatetime());
        record.setInserttime(data.getInserttime());
        record.setDevice(data.getDevice());
        record.setWifiName(data.getWifiName());
        record.setPicture(data.getPicture());
        record.setObjectId(data.getObjectId());
        record.setMsign(data.getMsign());
        record.setDeptId(data.getDeptId());
        record.setRemark(data.getRemark());
        record.setClockinDate(data.getClockinDate());
        record.setSeq(data.getSeq());
        record.setValid(data.getValid());
        record.setCode(data.getCode());
        record.setUid(data.getUid());
        // Returning record lets callers pass the result straight to List.set, which puts the same
        // object back into its slot.
        return record;
    }

    public static void applyRecord(AttendanceRules attendanceRules, List<PunchRecord> punches, PunchRecord thisRecord) {
        // Places one record by its seq: 1 to 4 map to slots 0 to 3 when the count is 2, and only 1
        // and 2 map otherwise. Seq 0 or any other value is ignored.
        if (attendanceRules.getScheduleNum() == 2) {
            // The target slot depends only on seq and not on i, so each pass repeats the same
            // copy; an empty punches list writes nothing.
            for (int i = 0; i < punches.size(); i++) {
                if (thisRecord.getSeq() == 1) {
                    punches.set(0, copyFields(punches.get(0), thisRecord));
                } else if (thisRecord.getSeq() == 2) {
                    punches.set(1, copyFields(punches.get(1), thisRecord));
                } else if (thisRecord.getSeq() == 3) {
                    punches.set(2, copyFields(punches.get(2), thisRecord));
                } else if(thisRecord.getSeq() == 4) {
                    punches.set(3, copyFields(punches.get(3), thisRecord));
                }
            }
        } else {
            for (int i = 0; i < punches.size(); i++) {
                if (thisRecord.getSeq() == 1) {
                    punches.set(0, copyFields(punches.get(0), thisRecord));
                } else if (thisRecord.getSeq() == 2) {
                    punches.set(1, copyFields(punches.get(1), thisRecord));
                }
            }
        }
    }

    /**
     * 最后一次的打卡记录索引
     *
     * @param punches 打卡记录列表
     * @return 没有打卡记录时为 -1
     */
    public static int findLastValidIndex(List<PunchRecord> punches) {
        // Returns the highest slot whose clockinDate is non-zero, stepping over gaps: dates set
        // only in slots 0 and 2 give 2.
        int index = -1;
        // A list longer than four always gives -1.
        if (punches.size() <= 4) {
            for (int i = 0; i < punches.size(); i++) {
                if (punches.get(i).getClockinDate() != 0) {
                    index = i;
                }
            }
        }
        return index;
    }

    /**
     * 计算当前应进行的打卡类型和位置
     *
     * @return {打卡类型, 打卡位置}
     */
    public static int[] getPunchState(AttendanceRules attendanceRules, List<PunchRecord> punches) {
        // index ends as the slot to punch next and becomes state[1].
        int index = 0;
        if (attendanceRules.getScheduleNum() == 2) {
            // 当前时间小于第1次打卡操作时间的中间值，第一次上班打卡操作
            long[] times = getMidpoints(getScheduleTimes(attendanceRules));
            // With 09:00, 12:00, 13:00 and 18:00 the midpoints are 10:30, 12:30 and 15:30, and the
            // branches below test the clock against them in order.
            if (System.currentTimeMillis() < times[0]) {

                // Before the first midpoint, no punch yet gives slot 0 and a punch in slot 0 moves
                // on to slot 1; a later slot already punched is kept as it is.
                index = findLastValidIndex(punches);
                if (index == -1 || index > punches.size() - 1 || index < 0) {
                    index = 0;
                } else if (index == 0) {
                    index += 1;
                }
                // 当前时间大于第1次打卡操作时间的中间值，小于第2次打卡操作时间的中间值
                // 第一次下班打卡操作
            } else if (System.currentTimeMillis() >= times[0] && System.currentTimeMillis() < times[1]) {

                index = findLastValidIndex(punches);
                // At 12:10 with only slot 0 punched, the last index 0 is below 1, so slot 1 is
                // chosen; if slot 1 is already punched, slot 2 comes next.
                if (index == -1 || index > punches.size() - 1 || index < 1) {
                    index = 1;
                } else if (index == 1) {
                    index += 1;
                }
                // 当前时间大于第2次打卡操作时间的中间值，小于第3次打卡操作时间的中间值
                // 第二次上班打卡操作
            } else if (System.currentTimeMillis() >= times[1] && System.currentTimeMillis() < times[2]) {

                index = findLastValidIndex(punches);
                // Same rule one step later: the result is at least slot 2, moving to 3 when slot 2
                // is already punched.
                if (index == -1 || index > punches.size() - 1 || index < 2) {
                    index = 2;
                } else if (index == 2) {
                    index += 1;
                }
            } else {
                //当前时间大于第3次打卡操作时间的中间值，第二次下班打卡操作
                if (System.currentTimeMillis() >= times[2]) {
                    // From the third midpoint on, slot 3 is chosen whatever has been punched.
                    index = 3;
                } else {
                    index = 0;
                }
            }

            // 打卡类型
            int[] state = {0, 0};
            // Even slots are type 1 and odd slots type 2: slot 2 gives (2+1)%2 = 1, so type 1, and
            // slot 3 gives 0, so type 2.
            state[0] = (index + 1) % 2 != 0 ? 1 : 2;
            state[1] = index;
            return state;
        } else {

            // 当前时间小于第1次打卡操作时间的中间值，第一次上班打卡操作
            long[] times = getMidpoints(getScheduleTimes(attendanceRules));

            // 当前时间大于第1次打卡操作时间的中间值，第一次下班打卡操作
            if (System.currentTimeMillis() >= times[0]) {
                // With 09:00 and 18:00 the one midpoint is 13:30, and from then on slot 1 is
                // chosen whatever the records hold.
                index = 1;
            } else {
                // Before the midpoint, no punch gives slot 0, while a punch in slot 0 or slot 1
                // gives slot 1.
                index = findLastValidIndex(punches);
                if (index == -1 || index > punches.size() - 1 || index < 0) {
                    index = 0;
                } else if (index == 0) {
                    index += 1;
                }
            }

            // 打卡类型
            int[] state = {0, 0};
            // Slot 0 gives type 1 and slot 1 gives type 2.
            state[0] = (index + 1) % 2 != 0 ? 1 : 2;
            state[1] = index;
            return state;
        }
    }


    /**
     * 把打卡记录合并到对应的打卡位置
     *
     * @param attendanceRules 规则设置
     * @param punches         按班次生成的打卡列表
     * @param records         要合并的打卡记录
     */
    public static void mergeRecords(AttendanceRules attendanceRules, List<PunchRecord> punches, List<PunchRecord> records) {
        // punches must already hold four entries here and two otherwise, as buildPunchRecords
        // makes them; a shorter list makes get or set throw IndexOutOfBoundsException.
        if (attendanceRules.getScheduleNum() == 2) {
            long[] times = getMidpoints(getScheduleTimes(attendanceRules));
            for (int i = 0; i < records.size(); i++) {
                PunchRecord record = records.get(i);
                // Records with seq 1 to 4 go straight to slot seq-1. The time rules below take
                // only seq-0 records, so no record is placed twice.
                if (record.getSeq() == 1) {
                    punches.set(0, copyFields(punches.get(0), record));
                } else if (record.getSeq() == 2) {
                    punches.set(1, copyFields(punches.get(1), record));
                } else if (record.getSeq() == 3) {
                    punches.set(2, copyFields(punches.get(2), record));
                } else if (record.getSeq() == 4) {
                    punches.set(3, copyFields(punches.get(3), record));
                }

                // A seq-0, duty-1 record before the first midpoint fills slot 0 only while that
                // slot has no clockin date, so the first one in list order stays: 08:50 followed
                // by 09:10 keeps 08:50.
                if (record.getClockinDate() < times[0]
                        && punches.get(0).getClockinDate() == 0
                        && record.getDuty() == 1
                        && record.getSeq() == 0) {
                    punches.set(0, copyFields(punches.get(0), record));
                } else if (record.getClockinDate() >= times[0]
                        && record.getClockinDate() < times[1]
                        && record.getDuty() == 2
                        && record.getSeq() == 0) {
                    // Duty-2 records get no empty-slot check, so a later record in the same window
                    // overwrites an earlier one: 11:00 followed by 12:20 leaves 12:20 in slot 1.
                    punches.set(1, copyFields(punches.get(1), record));
                } else if (record.getClockinDate() >= times[1]
                        && record.getClockinDate() < times[2]
                        && punches.get(2).getClockinDate() == 0 && record.getDuty() == 1
                        && record.getSeq() == 0) {
                    // Slot 2 follows the slot-0 rule: duty 1 between the second and third
                    // midpoints, and the first one in list order is kept.
                    punches.set(2, copyFields(punches.get(2), record));
                } else if (record.getClockinDate() >= times[2]
                        && record.getDuty() == 2
                        && record.getSeq() == 0) {
                    // Slot 3 takes duty-2 records from the third midpoint on, and the last one in
                    // list order wins.
                    punches.set(3, copyFields(punches.get(3), record));
                }
            }
        } else {
            long[] times = getMidpoints(getScheduleTimes(attendanceRules));
            for (int i = 0; i < records.size(); i++) {
                PunchRecord record = records.get(i);
                // With two slots, seq 2 and seq 4 both go to slot 1, while seq 3 is not placed.
                if (record.getSeq() == 1) {
                    punches.set(0, copyFields(punches.get(0), record));
                } else if (record.getSeq() == 2 || record.getSeq() == 4) {
                    punches.set(1, copyFields(punches.get(1), record));
                }

                // Seq-0 records split at the one midpoint: duty 1 before it fills an empty slot 0,
                // and duty 2 at or after it overwrites slot 1. Anything else, such as duty 1 after
                // the midpoint, is dropped.
                if (record.getClockinDate() < times[0]
                        && punches.get(0).getClockinDate() == 0
                        && record.getDuty() == 1
                        && record.getSeq() == 0) {
                    punches.set(0, copyFields(punches.get(0), record));
                } else if (record.getClockinDate() >= times[0]
                        && record.getDuty() == 2
                        && record.getSeq() == 0) {
                    punches.set(1, copyFields(punches.get(1), record));
                }
            }
        }

    }

}
