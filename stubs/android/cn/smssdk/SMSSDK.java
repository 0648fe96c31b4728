/*
 * Stand-in for Mob's SMSSDK (SMS verification service), which no registry serves; own code written
 * from its callers (RegisterFragment, ForgetPassActivity). No SMS can be sent:
 * getVerificationCode makes a random 4-digit code for the number and writes it to the log
 * (tag "SMSSDK", and System.out), e.g. "verification code for +86 13800000000: 1234".
 * submitVerificationCode accepts that code for that number only, once. Both answer on a
 * background thread through the handlers registered at that time (afterEvent); an error passes a
 * Throwable.
 */
package cn.smssdk;

import android.util.Log;

import java.security.SecureRandom;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class SMSSDK {

    public static final int EVENT_GET_VERIFICATION_CODE = 2;
    public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;
    public static final int RESULT_COMPLETE = -1;
    public static final int RESULT_ERROR = 0;

    private static final CopyOnWriteArrayList<EventHandler> handlers = new CopyOnWriteArrayList<EventHandler>();
    private static final Map<String, String> codes = new ConcurrentHashMap<String, String>();
    private static final Random random = new SecureRandom();

    public static void registerEventHandler(EventHandler handler) {
        handlers.addIfAbsent(handler);
    }

    public static void unregisterEventHandler(EventHandler handler) {
        handlers.remove(handler);
    }

    public static void getVerificationCode(String country, String phone) {
        String code = String.format(Locale.US, "%04d", random.nextInt(10000));
        codes.put(country + " " + phone, code);
        String line = "verification code for +" + country + " " + phone + ": " + code;
        Log.i("SMSSDK", line);
        System.out.println("SMSSDK: " + line);
        answer(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, phone);
    }

    public static void submitVerificationCode(String country, String phone, String code) {
        String key = country + " " + phone;
        if (code != null && codes.remove(key, code)) {
            answer(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_COMPLETE, phone);
        } else {
            answer(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_ERROR, new Throwable("wrong verification code for +" + key));
        }
    }

    private static void answer(final int event, final int result, final Object data) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (EventHandler handler : handlers) {
                    handler.afterEvent(event, result, data);
                }
            }
        }, "SMSSDK").start();
    }
}
