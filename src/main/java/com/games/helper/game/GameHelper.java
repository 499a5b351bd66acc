/*
 * Static entry points that let the Unity side reach Android and library services: Firebase
 * Analytics and Crashlytics, AppsFlyer, billing, notifications, sharing, vibration, and a games
 * sign-in helper. Most methods wrap their work in a Runnable posted to
 * UnityPlayer.currentActivity's UI thread. Those methods return before the work runs, and any
 * result goes back through UnityPlayer.UnitySendMessage rather than a return value. Several
 * logging methods parse compact key=value strings into a Bundle, turning selected keys into
 * numbers. Session strings and a revenue figure live in public static fields that are shared by
 * all callers.
 */
package com.games.helper.game;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;

import androidx.annotation.NonNull;

import com.appsflyer.AppsFlyerLib;
import com.games.helper.billing.BillingHelper;
import com.games.helper.fir.FIRHelper;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.unity3d.player.R;
import com.unity3d.player.UnityPlayer;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

public class GameHelper {
    /**
     * Set only by setInfoSession, together with the next two fields. No method in this class reads
     * them.
     */
    public static String mDayReturn = "";
    public static String mTSegment = "";
    public static String mVerData = "";
    /**
     * Read by logFirEventWithParams for the third tracked event, in place of the revenue value
     * that was passed in. This class only initializes it to 0.
     */
    public static double mVlRevenue = 0;
    /**
     * Time in milliseconds of the last vibration that actually ran. vibrationShort uses it to
     * throttle calls. Its start value of 0 lets the first call through.
     */
    private static long mTimeVib = 0;

    /**
     * Asks for the notification permission that API 33 and later need for the daily reminder.
     * Earlier releases need nothing.
     */
    public static void requestPerNotification(){
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return;
        }
        // The permission check runs inside the posted Runnable, so no prompt appears when the
        // permission is already granted. Request code 1 is what the activity's permission-result
        // callback will receive.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                if (UnityPlayer.currentActivity.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS)
                        != PackageManager.PERMISSION_GRANTED) {
                    UnityPlayer.currentActivity.requestPermissions(
                            new String[]{Manifest.permission.POST_NOTIFICATIONS}, 1);
                }
            }
        });
    }

    /**
     * Delegates on the caller's thread, without posting to the UI thread.
     */
    public static void dailyNotify(int hourResetDaily, int hourNotify, int notCallDays, int checkReturn) {
        FIRHelper.getInstance().dailyNotify(hourResetDaily, hourNotify, notCallDays, checkReturn);
    }

    public static boolean getReboot() {
        return FIRHelper.getInstance().getReboot();
    }

    public static void rate() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                FIRHelper.getInstance().showRateApp();
            }
        });
    }

    /**
     * The input holds three '='-separated fields, in order. "a=b=c" sets mTSegment=a, mDayReturn=b
     * and mVerData=c, and any fourth field is ignored. With fewer than three fields nothing
     * changes; "a=b=" also counts as too few, because split drops trailing empty strings.
     */
    public static void setInfoSession(String s){
        String []s1 = s.split("=");
        if(s1.length < 3){
            return;
        }
        mTSegment = s1[0];
        mDayReturn = s1[1];
        mVerData = s1[2];
    }

    public static void setUserCt() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    // Reuses the AppsFlyer id as the Firebase user id so both tools report the
                    // same user. An empty id is skipped, and any exception is swallowed.
                    String uid = AppsFlyerLib.getInstance().getAppsFlyerUID(UnityPlayer.currentActivity);
                    if (uid != null && uid.length() > 0) {
                        FirebaseAnalytics.getInstance(UnityPlayer.currentActivity).setUserId(uid);
                    }
                } catch (Exception e) {

                }
            }
        });
    }

    // The class name is passed with every character shifted down by 3
    public static boolean kTLop(String classNameFake) {
        // Adds 3 to each char to rebuild the real name. For example, '^' (94) becomes 'a' (97).
        StringBuilder s1 = new StringBuilder("");
        for (int i = 0; i < classNameFake.length(); i++) {
            s1.append((char) (classNameFake.charAt(i) + 3));
        }
        String className = s1.toString();
        Class<?> c = null;
        try {
            // Class.forName also initializes the class when it is found. A missing class leaves c
            // null, so the method returns false.
            c = Class.forName(className);
        } catch (ClassNotFoundException e) {

        }
        return c != null;
    }

    public static void logError(String code, String msg) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                // Sets a Crashlytics custom key, which is attached to later crash reports, rather
                // than logging an event.
                FirebaseCrashlytics.getInstance().setCustomKey(code, msg);
            }
        });
    }

    public static void logFirEventNotParam(String eventName) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                // The event is sent with an empty Bundle, so it carries no parameters.
                Bundle e = new Bundle();
                FirebaseAnalytics.getInstance(UnityPlayer.currentActivity).logEvent(eventName, e);
            }
        });
    }

    public static void logFirEventWithParam(String eventName, String keyParam, String value) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                Bundle e = new Bundle();
                e.putString(keyParam, value);
                FirebaseAnalytics.getInstance(UnityPlayer.currentActivity).logEvent(eventName, e);
            }
        });
    }

    // FORMAT 'keyParam=value-keyParam=value-....
    public static void logFirEventWithParams(String eventName, String params) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                // If a number fails to parse, control jumps to the empty catch and the whole event
                // is dropped silently.
                try {
                    // Picks the event type by case-insensitive name: 1, 2 and 3 get special
                    // numeric handling, and 0 logs every value as a string.
                    int indexEvent = 0;
                    if (eventName.equalsIgnoreCase("skysurvivor_resouces_change_x")) {
                        indexEvent = 1;
                    } else if (eventName.equalsIgnoreCase("skysurvivor_iap_pay_success_x")) {
                        indexEvent = 2;
                    } else if (eventName.equalsIgnoreCase("skysurvivor_viewAds_complete_x")) {
                        indexEvent = 3;
                    }
                    String pack = "";
                    // pack and countPay are only filled for event 2. A countPay of -1 means the
                    // count key was never seen.
                    int countPay = -1;
                    Bundle e = new Bundle();
                    // "-" separates pairs, except right after "=", where it is a value's minus
                    // sign, as in a negative amount.
                    String[] s1 = params.split("(?<!=)-");
                    for (int i = 0; i < s1.length; i++) {
                        // If a value itself contains '=', only the part before it is kept. For
                        // example, "k=a=b" stores "a".
                        String[] s2 = s1[i].split("=");
                        if (s2.length < 2) {
                            // Any pair without '=' ends the run. Nothing is logged, not even pairs
                            // that were already parsed.
                            return;
                        }

                        if (indexEvent == 1 &&
                                s2[0].equalsIgnoreCase("skysurvivor_grstm")) {
                            // Each pair lands in the Bundle exactly once. Only the listed key for
                            // the matching event type is converted to an int or a double, and
                            // everything else stays a string.
                            e.putInt(s2[0], Integer.valueOf(s2[1]));
                        } else if (indexEvent == 2
                                && s2[0].equalsIgnoreCase("skysurvivor_revenue")) {
                            e.putDouble(s2[0], Double.valueOf(s2[1]));
                        } else if (indexEvent == 3
                                && s2[0].equalsIgnoreCase("skysurvivor_revenue")) {
                            // The passed value is ignored, and the Bundle gets whatever mVlRevenue
                            // holds at this moment.
                            e.putDouble(s2[0], mVlRevenue);
                        } else {
                            e.putString(s2[0], s2[1]);
                        }

                        if (indexEvent == 2) {
                            if (s2[0].equalsIgnoreCase("skysurvivor_iap_pay_pack")) {
                                pack = s2[1];
                                if (pack.length() > 30) {
                                    // Keeps only the last 30 characters. For example, a
                                    // 35-character pack id keeps characters 5 to 34.
                                    pack = pack.substring(pack.length() - 30);
                                }
                            } else if (s2[0].equalsIgnoreCase("skysurvivor_countpay")) {
                                countPay = Integer.valueOf(s2[1]);
                            }
                        }
                    }

                    // Logged once, after every pair has been parsed.
                    FirebaseAnalytics.getInstance(UnityPlayer.currentActivity).logEvent(eventName, e);

                    if (countPay == 1) {
                        // The first-pack user property is set only when the count is exactly 1.
                        // Any other count, or no count at all, leaves it unchanged.
                        FirebaseAnalytics.getInstance(UnityPlayer.currentActivity).setUserProperty("skyhs_fst_pack", pack);
                    }
                } catch (Exception e) {

                }
            }
        });
    }

    public static void logFirEventWithParams1(String eventName, String params) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    Bundle e = new Bundle();
                    // Unlike logFirEventWithParams, pairs here are separated by '#', so values may
                    // contain '-'. A malformed pair still drops the whole event.
                    String[] s1 = params.split("#");
                    for (int i = 0; i < s1.length; i++) {
                        String[] s2 = s1[i].split("=");
                        if (s2.length < 2) {
                            return;
                        }

                        // These two keys are sent as ints, and every other value is sent as a
                        // string.
                        if (s2[0].equalsIgnoreCase("skyhr_interest")) {
                            e.putInt(s2[0], Integer.valueOf(s2[1]));
                        } else if (s2[0].equalsIgnoreCase("skyhr_engagement")) {
                            e.putInt(s2[0], Integer.valueOf(s2[1]));
                        } else {
                            e.putString(s2[0], s2[1]);
                        }
                    }
                    FirebaseAnalytics.getInstance(UnityPlayer.currentActivity).logEvent(eventName, e);
                } catch (Exception e) {

                }
            }
        });
    }

    public static void logFirEventLevelStart(String levelName) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                Bundle e = new Bundle();
                e.putString(FirebaseAnalytics.Param.LEVEL_NAME, levelName);
                FirebaseAnalytics.getInstance(UnityPlayer.currentActivity).logEvent(FirebaseAnalytics.Event.LEVEL_START, e);
            }
        });
    }

    public static void logFirEventLevelEnd(String levelName, boolean success) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                Bundle e = new Bundle();
                // The success flag is sent as the string "1" or "0", not as a boolean.
                String value = success ? "1" : "0";
                e.putString(FirebaseAnalytics.Param.LEVEL_NAME, levelName);
                e.putString(FirebaseAnalytics.Param.SUCCESS, value);
                FirebaseAnalytics.getInstance(UnityPlayer.currentActivity).logEvent(FirebaseAnalytics.Event.LEVEL_END, e);
            }
        });
    }

    public static void logFirEventSelectContent(String contentType, String itemId) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                Bundle e = new Bundle();
                e.putString(FirebaseAnalytics.Param.CONTENT_TYPE, contentType);
                e.putString(FirebaseAnalytics.Param.ITEM_ID, itemId);
                FirebaseAnalytics.getInstance(UnityPlayer.currentActivity).logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, e);
            }
        });
    }

    /**
     * Each purchase is logged with a fixed USD currency and a quantity of 1, and the price fills
     * both the price and value params.
     */
    public static void logFirInApp(String eventName, String pack, double price) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                Bundle e = new Bundle();
                e.putString("product_id", pack);
                e.putDouble(FirebaseAnalytics.Param.PRICE, price);
                e.putDouble(FirebaseAnalytics.Param.VALUE, price);
                e.putString(FirebaseAnalytics.Param.CURRENCY, "USD");
                e.putLong(FirebaseAnalytics.Param.QUANTITY, 1);
                FirebaseAnalytics.getInstance(UnityPlayer.currentActivity).logEvent(eventName, e);
            }
        });
    }

    public static void setFirUserProperty(String propertyName, String value) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                // The user property is set on the UI thread.
                FirebaseAnalytics.getInstance(UnityPlayer.currentActivity).setUserProperty(propertyName, value);
            }
        });
    }

    public static void getInfoKhoa() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    Signature[] signs = null;
                    // Picks the API that matches the OS level. 33 and later need PackageInfoFlags,
                    // 28 and later return signingInfo, and older releases only offer the
                    // signatures array.
                    int sdkInitInt = Build.VERSION.SDK_INT;

                    if (sdkInitInt >= Build.VERSION_CODES.TIRAMISU) {
                        PackageInfo packageInfo = UnityPlayer.currentActivity.getPackageManager()
                                .getPackageInfo(
                                        UnityPlayer.currentActivity.getPackageName(),
                                        PackageManager.PackageInfoFlags.of(PackageManager.GET_SIGNING_CERTIFICATES)
                                );
                        // getSigningCertificateHistory includes any past signing certificates, so
                        // one digest is produced for each of them.
                        signs = packageInfo.signingInfo.getSigningCertificateHistory();
                    } else if (sdkInitInt >= Build.VERSION_CODES.P) {
                        PackageInfo packageInfo = UnityPlayer.currentActivity.getPackageManager()
                                .getPackageInfo(
                                        UnityPlayer.currentActivity.getPackageName(),
                                        PackageManager.GET_SIGNING_CERTIFICATES
                                );
                        signs = packageInfo.signingInfo.getSigningCertificateHistory();
                    } else {
                        PackageInfo packageInfo = UnityPlayer.currentActivity.getPackageManager()
                                .getPackageInfo(
                                        UnityPlayer.currentActivity.getPackageName(),
                                        PackageManager.GET_SIGNATURES);
                        signs = packageInfo.signatures;
                    }


                    // An empty or missing set of certificates is reported with the same "0#=#0"
                    // string as a failure.
                    if (signs == null || signs.length == 0) {
                        UnityPlayer.UnitySendMessage("MyApp", "nativeOnGetKhoa", "0#=#0");
                        return;
                    }

                    // One MessageDigest is reused for every certificate. Each digest() call resets
                    // it, so the hashes are independent of each other.
                    MessageDigest digest = MessageDigest.getInstance("SHA-256");

                    // The reply is "1" followed by "#=#" and a hex SHA-256 for each certificate.
                    // With two certificates it becomes "1#=#<hex1>#=#<hex2>", and each hex is 95
                    // characters long.
                    StringBuilder s1 = new StringBuilder("1");
                    for (int i = 0; i < signs.length; i++) {
                        byte[] key = digest.digest(signs[i].toByteArray());
                        String hexKey = toHexStringWithColons(key);
                        s1.append("#=#").append(hexKey);
                    }
                    UnityPlayer.UnitySendMessage("MyApp", "nativeOnGetKhoa", s1.toString());
                } catch (NoSuchAlgorithmException | PackageManager.NameNotFoundException e) {
                    // If the algorithm or the package cannot be found, Unity gets the same failure
                    // string as for an empty result.
                    UnityPlayer.UnitySendMessage("MyApp", "nativeOnGetKhoa", "0#=#0");
                }
            }
        });
    }

    /**
     * keys and values are "-"-separated lists, paired by position. Empty strings give an event
     * with no values.
     */
    public static void LogAFEvent(String name, String keys, String values) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                Map<String, Object> eventValues = new HashMap<>();
                String[] k = keys.split("-");
                String[] v = values.split("-");
                // Pairs are matched by position, and the shorter list decides the count. For
                // example, keys "a-b-c" with values "1-2" give {a=1, b=2}. An empty key drops its
                // value, and a value that contains '-' shifts every later pairing.
                for (int i = 0; i < k.length && i < v.length; i++) {
                    if (k[i].length() > 0) {
                        eventValues.put(k[i], v[i]);
                    }
                }
                AppsFlyerLib.getInstance().logEvent(UnityPlayer.currentActivity, name, eventValues);
            }
        });
    }

    public static void shareApp() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                // Builds a Play Store details link from this app's own package name.
                String url = "https://play.google.com/store/apps/details?id="
                        + UnityPlayer.currentActivity.getPackageName();
                Intent sendIntent = new Intent();

                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, UnityPlayer.currentActivity.getResources().getString(R.string.app_name));
                sendIntent.putExtra(Intent.EXTRA_TEXT, url);
                // A chooser lets the user pick the share target, with the app name as subject.
                UnityPlayer.currentActivity.startActivity(Intent.createChooser(sendIntent, "Share game using"));
            }
        });
    }

    public static void purchaseProduct(String pack) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                // Both billing calls go to the BillingHelper singleton on the UI thread.
                BillingHelper.getInstance().purchaseProducts(pack);
            }
        });
    }

    public static void requestInfoIAP(String pack) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                BillingHelper.getInstance().requestInfoInapp(pack);
            }
        });
    }

    public static void vibrationShort(boolean big) {
        long now = System.currentTimeMillis();
        // Throttles to one vibration per 750 ms. A call at 1000 ms runs, one at 1500 ms is ignored
        // (500 < 750), and one at 1800 ms runs. The time is recorded before vibrating.
        if (now - mTimeVib < 750) return;
        mTimeVib = now;
        Vibrator v = (Vibrator) UnityPlayer.currentActivity.getSystemService(Context.VIBRATOR_SERVICE);
        // VibrationEffect exists from API 26. Older releases use the plain duration call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (big) {
                // big gives a 65 ms pulse and the other case 120 ms, on both API paths.
                v.vibrate(VibrationEffect.createOneShot(65, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                v.vibrate(VibrationEffect.createOneShot(120, VibrationEffect.DEFAULT_AMPLITUDE));
            }
        } else {
            if (big) {
                v.vibrate(65);
            } else {
                v.vibrate(120);
            }
        }
    }

    public static void registObserver() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                // Only obtains the BillingHelper instance and discards it. Any effect comes from
                // getInstance itself, running on the UI thread.
                BillingHelper.getInstance();
            }
        });
    }

    public static void getUsrId() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                // The app instance id arrives asynchronously, and the reply is sent to Unity from
                // the completion listener rather than returned.
                FirebaseAnalytics.getInstance(UnityPlayer.currentActivity).getAppInstanceId().addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task) {
                        try {
                            String firId = "";
                            if (task.isSuccessful()) {
                                firId = task.getResult();
                            }
                            // A failed task or a null result is reported to Unity as an empty
                            // string, so Unity always gets a reply unless UnitySendMessage throws.
                            if(firId == null){
                                firId = "";
                            }
                            UnityPlayer.UnitySendMessage("MyApp", "nativeOnGetFirUsrId", firId);
                        } catch (Exception e) {
                        }
                    }
                });
            }
        });
    }

    public static void getIdxShowAds() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                // Delegates on the UI thread.
                FIRHelper.getInstance().getIdxAds();
            }
        });
    }

    public static void requestLogin() {
        // This call and the other GGHelper delegations below run on the caller's thread without
        // posting.
        GGHelper.getInstance().callLogin();
    }

    public static void requestLogout() {
        GGHelper.getInstance().callLogout();
    }

    public static boolean showLeaderBoard(int type) {
        return GGHelper.getInstance().callShowLeaderBoard(type);
    }

    public static void submitScore(int score, int type) {
        GGHelper.getInstance().callSubmitScore(score, type);
    }

    public static void loadSaveGame(String saveName, String data) {
        GGHelper.getInstance().loadSaveGame(saveName, data);
    }

    public static void shareText(String text) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                // Works like shareApp but shares the caller's text instead of the store link.
                Intent sendIntent = new Intent();

                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, UnityPlayer.currentActivity.getResources().getString(R.string.app_name));
                sendIntent.putExtra(Intent.EXTRA_TEXT, text);
                UnityPlayer.currentActivity.startActivity(Intent.createChooser(sendIntent, "Share using"));
            }
        });
    }

    /**
     * Maps a 4-bit value to its uppercase hex digit.
     */
    private static char[] HEX_ARRAY = "0123456789ABCDEF".toCharArray();

    private static String toHexStringWithColons(byte[] bytes) {
        // Each byte takes two hex digits plus a colon, except the last byte. For example, 2 bytes
        // need 2*3-1 = 5 chars, as in "0A:FF".
        char[] result = new char[bytes.length * 3 - 1];

        for (int i = 0; i < bytes.length; i++) {
            // The mask turns a signed byte into 0..255, so -1 gives 255 ("FF") instead of a
            // negative index.
            int v = bytes[i] & 0xFF;
            result[i * 3] = HEX_ARRAY[v >>> 4];
            result[i * 3 + 1] = HEX_ARRAY[v & 0x0F];

            // The colon is skipped after the last byte, which keeps the array exactly full.
            if (i < bytes.length - 1) {
                result[i * 3 + 2] = ':';
            }
        }

        return new String(result);
    }
}
