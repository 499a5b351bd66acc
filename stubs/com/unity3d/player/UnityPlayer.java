/*
 * Stand-in for Unity's UnityPlayer, the host that owns the Activity and carries messages to the
 * game's scripts. Here each message is printed as "object.method(text)" and kept in a list.
 */
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
    public static Activity currentActivity;
    /** Every message sent to the game, in order, as "object.method(text)". */
    public static final List<String> messages = new ArrayList<>();

    public static void UnitySendMessage(String gameObject, String method, String text) {
        String message = gameObject + "." + method + "(" + text + ")";
        System.out.println(message);
        messages.add(message);
    }
}
