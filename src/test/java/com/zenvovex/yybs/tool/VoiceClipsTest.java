/*
 * Checks that every phrase the app can speak has a recorded clip in each of five voices. It first
 * gathers the phrases into a sorted set: fixed labels, the date, week and lunar text of each day
 * over a year, the nearest solar terms, and the spoken time for each minute of a day under each
 * setting. It then lists the app's yuyin assets and builds each expected file name. Every phrase
 * and voice pair without a file is collected, so one failure reports all the gaps.
 */
package com.zenvovex.yybs.tool;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import static org.junit.Assert.assertTrue;

/**
 * Every phrase of the spoken rows, over a year of days and every minute of a day, has its clip
 * yuyin/<voice><hex>.mp3 (the phrase itself for voice "") in every voice.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VoiceClipsTest {
    @Test
    public void everyPhraseHasAClipInEveryVoice() throws IOException {
        // A TreeSet drops phrases repeated across days or minutes and keeps the failure message in
        // a stable, sorted order.
        Set<String> phrases = new TreeSet<>(Arrays.asList("现在时刻", "上一节气", "今天是", "还有", "一天", "两天", "三天",
                "四天", "五天", "六天", "七天", "八天", "九天", "十天", "十一天", "十二天", "十三天", "十四天", "十五天", "十六天",
                "十七天", "十八天"));
        GregorianCalendar day = new GregorianCalendar();
        // Starting at the first day of the current year means the set of days depends on the year
        // the test runs in.
        day.set(Calendar.DAY_OF_YEAR, 1);
        // 366 steps cover every day of a leap year; in other years the last step lands on the next
        // year's first day. DAY_OF_MONTH rolls over into the next month and year.
        for (int i = 0; i < 366; i++, day.add(Calendar.DAY_OF_MONTH, 1)) {
            DateConverter converter = new DateConverter(day);
            phrases.addAll(Arrays.asList(converter.getLunarOption()));
            phrases.addAll(Arrays.asList(converter.getWeekOption()));
            phrases.addAll(Arrays.asList(converter.getSolarOption()));
            for (TimestampedText term : SolarTermCalendar.nearestTerms(day.getTime())) {
                phrases.add(term.text);
            }
        }
        // A fixed day (month 0 is January) at 00:00, since only the time of day matters here; 1440
        // = 24 × 60 minutes.
        GregorianCalendar minute = new GregorianCalendar(2027, 0, 1, 0, 0);
        for (int i = 0; i < 1440; i++, minute.add(Calendar.MINUTE, 1)) {
            // flags runs 0 to 7, so its three low bits give each of the eight combinations of
            // getTimeOption's three booleans.
            for (int flags = 0; flags < 8; flags++) {
                phrases.addAll(Arrays.asList(new DateConverter(minute)
                        .getTimeOption((flags & 1) != 0, (flags & 2) != 0, (flags & 4) != 0)));
            }
        }
        // list returns only the file names in yuyin, which are compared below against names built
        // from each phrase.
        Set<String> clips = new HashSet<>(Arrays.asList(RuntimeEnvironment.getApplication().getAssets().list("yuyin")));
        List<String> missing = new ArrayList<>();
        for (String phrase : phrases) {
            for (String voice : new String[]{"", "gp", "bp", "yy", "sc"}) {
                // The voice "" uses the phrase itself as the file name. Any other voice uses its
                // prefix plus the unpadded lowercase hex of each char, so "一天" in "gp" is
                // gp4e005929.mp3.
                String name = voice.isEmpty() ? phrase : "";
                for (char ch : voice.isEmpty() ? new char[0] : phrase.toCharArray()) {
                    name += Integer.toHexString(ch);
                }
                if (!clips.contains(voice + name + ".mp3")) {
                    // Records voice plus phrase instead of the file name, so the failure message
                    // stays readable.
                    missing.add(voice + phrase);
                }
            }
        }
        // The message lists every gap at once, not only the first.
        assertTrue(missing.toString(), missing.isEmpty());
    }
}
