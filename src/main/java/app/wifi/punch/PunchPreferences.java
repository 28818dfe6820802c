/*
 * Stores per-account punch settings and markers in one private shared-preferences file, with one
 * key per setting that has the current account's puid appended. Each signed-in account therefore
 * keeps its own values on the same device. Every getter and setter looks up the account through
 * AccountManager at call time, so values follow whoever is signed in when the call runs. Writers
 * use apply(), so readers in the same process see the new value at once while the disk write
 * finishes later. Keys that were never written read back as false, 0 or an empty string.
 */
package app.wifi.punch;

import android.content.Context;
import android.content.SharedPreferences;

import com.elnoren.study.account.AccountManager;

/**
 * Punch preferrence for clock in wifi, real account related setting
 */
public class PunchPreferences {

    /**
     * Every key below lives in this one file; renaming the file would leave values already stored
     * unreachable.
     */
    public static final String WIFI_PUNCH_PREFS = "wifi_punch";

    public static final String KEY_QUICK_PUNCH_ENABLED  = "sp_wifi_quick_punch_";
    public static final String KEY_QUICK_PUNCH_START_TIME  = "quick_punch_time_start_";
    public static final String KEY_QUICK_PUNCH_END_TIME  = "quick_punch_time_end_";
    /**
     * Each KEY_ constant is a prefix with the puid concatenated straight onto it, so a puid of 42
     * turns this one into last_punch_time_42.
     */
    public static final String KEY_LAST_PUNCH_TIME  = "last_punch_time_";
    public static final String KEY_RED_DOT  = "red_dot_";
    public static final String KEY_AUTO_PUNCH_RED_DOT  = "auto_punch_red_dot_";
    public static final String KEY_AUTO_SET_REMINDER_TIME  = "auto_set_reminder_time_";
    public static final String KEY_AUTO_SET_OPERATION_TIME  = "auto_set_operation_time_";


    /**
     * Stores the given milliseconds unchanged; a null context makes the call do nothing.
     */
    public static void saveLastPunchTime(Context context, long milliseconds){
        if (context == null) {
            return;
        }
        // apply() updates memory at once and writes the file in the background.
        SharedPreferences.Editor editor = context.getApplicationContext().getSharedPreferences(WIFI_PUNCH_PREFS, Context.MODE_PRIVATE).edit();
        if (editor == null) {
            return;
        }
        // The key is built from the account that is current at this moment, so a save made after
        // an account switch lands under the new account.
        editor.putLong(KEY_LAST_PUNCH_TIME + AccountManager.getInstance().getCurrentAccount().getPuid(), milliseconds).apply();
    }

    /**
     * Gives 0 when nothing has been saved for the current account.
     */
    public static long getLastPunchTime(Context context){
        SharedPreferences pref = context.getApplicationContext().getSharedPreferences(WIFI_PUNCH_PREFS, Context.MODE_PRIVATE);
        return pref.getLong(KEY_LAST_PUNCH_TIME + AccountManager.getInstance().getCurrentAccount().getPuid(), 0L);
    }

    /**
     * The flag is stored per account, so enabling it for one account leaves the others at their
     * own values.
     */
    public static void saveQuickPunchEnabled(Context context, boolean enabled){
        SharedPreferences.Editor editor = context.getApplicationContext().getSharedPreferences(WIFI_PUNCH_PREFS, Context.MODE_PRIVATE).edit();
        if (editor == null) {
            return;
        }
        editor.putBoolean(KEY_QUICK_PUNCH_ENABLED + AccountManager.getInstance().getCurrentAccount().getPuid(), enabled).apply();
    }

    public static boolean isQuickPunchEnabled(Context context){
        SharedPreferences pref = context.getApplicationContext().getSharedPreferences(WIFI_PUNCH_PREFS, Context.MODE_PRIVATE);
        // Reads false until this account has saved a value, so the feature counts as off by
        // default.
        return pref.getBoolean(KEY_QUICK_PUNCH_ENABLED + AccountManager.getInstance().getCurrentAccount().getPuid(), false);
    }

    /**
     * The time is stored as the caller's string, with no parsing or format check; whatever format
     * is saved is what the getter returns.
     */
    public static void saveQuickPunchEndTime(Context context, String endTime){
        SharedPreferences.Editor editor = context.getApplicationContext().getSharedPreferences(WIFI_PUNCH_PREFS, Context.MODE_PRIVATE).edit();
        if (editor == null) {
            return;
        }
        editor.putString(KEY_QUICK_PUNCH_END_TIME + AccountManager.getInstance().getCurrentAccount().getPuid(), endTime).apply();
    }

    /**
     * Gives an empty string when no end time has been saved for this account.
     */
    public static String getQuickPunchEndTime(Context context){
        SharedPreferences pref = context.getApplicationContext().getSharedPreferences(WIFI_PUNCH_PREFS, Context.MODE_PRIVATE);
        return pref.getString(KEY_QUICK_PUNCH_END_TIME + AccountManager.getInstance().getCurrentAccount().getPuid(), "");
    }

    /**
     * Stored as given, like the end time; the two values are kept independently and are not
     * compared here.
     */
    public static void saveQuickPunchStartTime(Context context, String startTime){
        SharedPreferences.Editor editor = context.getApplicationContext().getSharedPreferences(WIFI_PUNCH_PREFS, Context.MODE_PRIVATE).edit();
        if (editor == null) {
            return;
        }
        editor.putString(KEY_QUICK_PUNCH_START_TIME + AccountManager.getInstance().getCurrentAccount().getPuid(), startTime).apply();
    }

    /**
     * Gives an empty string when no start time has been saved for this account.
     */
    public static String getQuickPunchStartTime(Context context){
        SharedPreferences pref = context.getApplicationContext().getSharedPreferences(WIFI_PUNCH_PREFS, Context.MODE_PRIVATE);
        return pref.getString(KEY_QUICK_PUNCH_START_TIME + AccountManager.getInstance().getCurrentAccount().getPuid(), "");
    }

    /**
     * Unlike the quick-punch setters, this one returns early on a null context.
     */
    public static void saveRedDot(Context context, boolean shown){
        if (context == null) {
            return;
        }
        SharedPreferences.Editor editor = context.getApplicationContext().getSharedPreferences(WIFI_PUNCH_PREFS, Context.MODE_PRIVATE).edit();
        if (editor == null) {
            return;
        }
        // 保存带登录人信息的KEY
        editor.putBoolean(KEY_RED_DOT + AccountManager.getInstance().getCurrentAccount().getPuid(), shown).apply();
    }

    public static boolean isRedDotShown(Context context){
        SharedPreferences pref = context.getApplicationContext().getSharedPreferences(WIFI_PUNCH_PREFS, Context.MODE_PRIVATE);
        // Reads false until a value has been saved for this account.
        return pref.getBoolean(KEY_RED_DOT + AccountManager.getInstance().getCurrentAccount().getPuid(), false);
    }

    /**
     * Writes true on every call and never writes false, so once saved the flag stays set for that
     * account.
     */
    public static void saveAutoPunchRedDot(Context context){
        if (context == null) {
            return;
        }
        SharedPreferences.Editor editor = context.getApplicationContext().getSharedPreferences(WIFI_PUNCH_PREFS, Context.MODE_PRIVATE).edit();
        if (editor == null) {
            return;
        }
        editor.putBoolean(KEY_AUTO_PUNCH_RED_DOT+ AccountManager.getInstance().getCurrentAccount().getPuid(), true).apply();
    }
    public static boolean isAutoPunchRedDot(Context context){
        SharedPreferences pref = context.getApplicationContext().getSharedPreferences(WIFI_PUNCH_PREFS, Context.MODE_PRIVATE);
        return pref.getBoolean(KEY_AUTO_PUNCH_RED_DOT + AccountManager.getInstance().getCurrentAccount().getPuid(), false);
    }

    /**
     * Records the wall-clock time of the call itself rather than a value passed in.
     */
    public static void saveAutoSetReminderTime(Context context){
        SharedPreferences.Editor editor = context.getApplicationContext().getSharedPreferences(WIFI_PUNCH_PREFS, Context.MODE_PRIVATE).edit();
        if (editor == null) {
            return;
        }
        editor.putLong(KEY_AUTO_SET_REMINDER_TIME + AccountManager.getInstance().getCurrentAccount().getPuid(), System.currentTimeMillis()).apply();
    }
    /**
     * Gives 0L when this account has never recorded the time.
     */
    public static long getAutoSetReminderTime(Context context){
        SharedPreferences pref = context.getApplicationContext().getSharedPreferences(WIFI_PUNCH_PREFS, Context.MODE_PRIVATE);
        return pref.getLong(KEY_AUTO_SET_REMINDER_TIME + AccountManager.getInstance().getCurrentAccount().getPuid(), 0L);
    }
    /**
     * Like saveAutoSetReminderTime, this stamps the current time under its own per-account key.
     */
    public static void saveAutoSetOperationTime(Context context){
        SharedPreferences.Editor editor = context.getApplicationContext().getSharedPreferences(WIFI_PUNCH_PREFS, Context.MODE_PRIVATE).edit();
        if (editor == null) {
            return;
        }
        editor.putLong(KEY_AUTO_SET_OPERATION_TIME + AccountManager.getInstance().getCurrentAccount().getPuid(), System.currentTimeMillis()).apply();
    }

    /**
     * Gives 0L when this account has never recorded the operation time.
     */
    public static long getAutoSetOperationTime(Context context){
        SharedPreferences pref = context.getApplicationContext().getSharedPreferences(WIFI_PUNCH_PREFS, Context.MODE_PRIVATE);
        return pref.getLong(KEY_AUTO_SET_OPERATION_TIME + AccountManager.getInstance().getCurrentAccount().getPuid(), 0L);
    }

}
