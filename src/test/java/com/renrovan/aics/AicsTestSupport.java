/*
 * Helpers for Robolectric tests. waitFor polls a condition while draining the main looper. texts
 * collects the shown text of a view tree, and click finds a view by its text and clicks it.
 * waitFor lets results posted from background threads reach the main thread before texts and click
 * read the views.
 */
package com.renrovan.aics;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Waits for answers from worker threads and reads or clicks what a screen shows. */
public class AicsTestSupport {

    /**
     * Runs up to 500 rounds of idling the main looper and sleeping 10 ms, about 5 s in all. It
     * never fails on a timeout, so the caller's next assertion reports a condition that never came
     * true. The final idle runs any task posted after the last check.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of the visible text views under a view. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    /**
     * Searches depth first and clicks the first text view whose text matches exactly, returning
     * its performClick result. Unlike texts, it does not skip hidden views.
     */
    public static boolean click(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view.performClick();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (click(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }
}
