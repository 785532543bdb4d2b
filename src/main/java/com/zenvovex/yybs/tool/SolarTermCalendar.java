/*
 * Maps calendar dates to the 24 named solar terms. It uses two sources: a table of day-level dates
 * parsed at class load for 2014 through 2036, and a linear estimate from a fixed 1900 base instant
 * for any other year. termDate is the single point that chooses between the two sources.
 * termsForYear builds one year's 24 entries from it, termsAroundYear joins three consecutive
 * years, and nearestTerms scans that joined map for the closest term on each side of a day.
 * termNameOn reads only the table, so it returns null outside the covered years. All state is
 * static: the table is filled once in the static initializer and only read afterwards, while the
 * one UTC calendar behind the estimate is created lazily and used under locks.
 */
package com.zenvovex.yybs.tool;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Static-only utility with no instance state. A term's index is the shared key across termNames,
 * minuteOffsets and every list in termDatesByYear, so all three must keep the same order: index 0
 * is 小寒 and index 23 is 冬至.
 */
public class SolarTermCalendar {
    /**
     * Minutes from an estimated year's base instant to each term, indexed like termNames. termDate
     * multiplies an entry by 60000L to get milliseconds, so entry 2 (42467) adds 2,548,020,000 ms.
     * Entry 0 is 0, which puts term 0 of an estimated year exactly on that year's base instant.
     * The values rise strictly, so estimated terms within one year come out in index order. Read
     * only for years missing from termDatesByYear.
     */
    private static final int[] minuteOffsets={
            0,	21208,	42467,	63836,	// 00小寒	01大寒	02立春	03雨水
            85337,	107014,	128867,	150921,	// 04惊蛰	05春分	06清明	07谷雨
            173149,	195551,	218072,	240693,	// 08立夏	09小满	10芒种	11夏至
            263343,	285989,	308563,	331033,	// 12小暑	13大暑	14立秋	15处暑
            353350,	375494,	397447,	419210,	// 16白露	17秋分	18寒露	19霜降
            440795,	462224,	483532,	504758	// 20立冬	21小雪	22大雪	23冬至
    };

    /**
     * Also serves as the index space: termNameOn turns a list position into a name here, and
     * termsForYear pairs termDate(year, i) with entry i. Its length, 24, sets how many terms
     * termsForYear produces per year.
     */
    public static final String[] termNames={
            "小寒","大寒","立春","雨水","惊蛰","春分","清明","谷雨",
            "立夏","小满","芒种","夏至","小暑","大暑","立秋","处暑",
            "白露","秋分","寒露","霜降","立冬","小雪","大雪","冬至"
    };

    /**
     * Shared calendar for utcMillis, left null until initCalendar first runs. Every use happens
     * inside utcMillis under its locks, because clear and set mutate this one instance.
     */
    private static GregorianCalendar utcCalendar=null;
    /**
     * Parses the table strings in the static initializer. Parsing uses the default time zone, so
     * each stored Date is local midnight of its day. termNameOn and nearestTerms truncate in that
     * same default zone, which is what lets their midnights equal the stored values. The MM and dd
     * pattern letters also accept the one-digit months and days the table uses, such as 2月4日.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日");
    /**
     * Maps a year to its 24 term dates at local midnight, in termNames order, filled for 2014
     * through 2036 by the static initializer. A missing key is what sends termDate to its estimate
     * and makes termNameOn return null.
     */
    private static Map<Integer, List<Date>> termDatesByYear=new HashMap<>();

    /**
     * Creates the shared calendar once. Being static synchronized, two first callers cannot both
     * see null and build separate instances.
     */
    private static synchronized void initCalendar() {
        if(utcCalendar==null) {
            // UTC zone, so the fields passed to utcMillis are read as UTC wall time whatever the
            // machine's default zone is.
            utcCalendar = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        }
    }

    static {
        // Reused for each year in turn; every block below creates a fresh list, registers it under
        // its year, then fills it.
        List<Date> thisYearDates;

        // 2014
        thisYearDates=new ArrayList<>();
        // The list is stored before parsing begins, so the year is present in the map even if a
        // parse throws. In that case the catch leaves the list holding only the dates added before
        // the failure.
        termDatesByYear.put(2014, thisYearDates);
        // Each parse yields local midnight of the given day. Any exception, ParseException
        // included, is swallowed by the catch that closes the block.
        try {
            // 立春 through 冬至 are appended first and fill indices 0 to 21 for now; the two January
            // terms are inserted at the front at the end of the block.
            thisYearDates.add(dateFormat.parse("2014年2月4日"));   // 立春
            thisYearDates.add(dateFormat.parse("2014年2月19日"));  // 雨水
            thisYearDates.add(dateFormat.parse("2014年3月6日"));   // 惊蛰
            thisYearDates.add(dateFormat.parse("2014年3月21日"));  // 春分
            thisYearDates.add(dateFormat.parse("2014年4月5日"));   // 清明
            thisYearDates.add(dateFormat.parse("2014年4月20日"));  // 谷雨
            thisYearDates.add(dateFormat.parse("2014年5月5日"));   // 立夏
            thisYearDates.add(dateFormat.parse("2014年5月21日"));  // 小满
            thisYearDates.add(dateFormat.parse("2014年6月6日"));   // 芒种
            thisYearDates.add(dateFormat.parse("2014年6月21日"));  // 夏至
            thisYearDates.add(dateFormat.parse("2014年7月7日"));   // 小暑
            thisYearDates.add(dateFormat.parse("2014年7月23日"));  // 大暑
            thisYearDates.add(dateFormat.parse("2014年8月7日"));   // 立秋
            thisYearDates.add(dateFormat.parse("2014年8月23日"));  // 处暑
            thisYearDates.add(dateFormat.parse("2014年9月8日"));   // 白露
            thisYearDates.add(dateFormat.parse("2014年9月23日"));  // 秋分
            thisYearDates.add(dateFormat.parse("2014年10月8日"));  // 寒露
            thisYearDates.add(dateFormat.parse("2014年10月23日")); // 霜降
            thisYearDates.add(dateFormat.parse("2014年11月7日"));  // 立冬
            thisYearDates.add(dateFormat.parse("2014年11月22日")); // 小雪
            thisYearDates.add(dateFormat.parse("2014年12月7日"));  // 大雪
            thisYearDates.add(dateFormat.parse("2014年12月22日")); // 冬至
            // Inserting at index 0 shifts the 22 earlier entries up by one, so for the moment 大寒
            // sits at 0 and 立春 at 1.
            thisYearDates.add(0, dateFormat.parse("2014年1月20日")); // 大寒
            // The second front insert puts 小寒 at index 0, pushing 大寒 to 1 and 立春 to 2. The final
            // order (小寒, 大寒, then 立春 through 冬至) matches termNames. Swapping these two inserts
            // would put 大寒 first and mislabel both January terms in termNameOn.
            thisYearDates.add(0, dateFormat.parse("2014年1月5日"));  // 小寒
        }catch(Exception ignored){}

        // 2015
        thisYearDates=new ArrayList<>();
        // Same layout as every table year: 22 appends, then 大寒 and 小寒 inserted at the front in
        // that order, ending with 24 entries aligned with termNames.
        termDatesByYear.put(2015, thisYearDates);
        try {
            thisYearDates.add(dateFormat.parse("2015年2月4日"));   // 立春
            thisYearDates.add(dateFormat.parse("2015年2月19日"));  // 雨水
            thisYearDates.add(dateFormat.parse("2015年3月6日"));   // 惊蛰
            thisYearDates.add(dateFormat.parse("2015年3月21日"));  // 春分
            thisYearDates.add(dateFormat.parse("2015年4月5日"));   // 清明
            thisYearDates.add(dateFormat.parse("2015年4月20日"));  // 谷雨
            thisYearDates.add(dateFormat.parse("2015年5月6日"));   // 立夏
            thisYearDates.add(dateFormat.parse("2015年5月21日"));  // 小满
            thisYearDates.add(dateFormat.parse("2015年6月6日"));   // 芒种
            thisYearDates.add(dateFormat.parse("2015年6月22日"));  // 夏至
            thisYearDates.add(dateFormat.parse("2015年7月7日"));   // 小暑
            thisYearDates.add(dateFormat.parse("2015年7月23日"));  // 大暑
            thisYearDates.add(dateFormat.parse("2015年8月8日"));   // 立秋
            thisYearDates.add(dateFormat.parse("2015年8月23日"));  // 处暑
            thisYearDates.add(dateFormat.parse("2015年9月8日"));   // 白露
            thisYearDates.add(dateFormat.parse("2015年9月23日"));  // 秋分
            thisYearDates.add(dateFormat.parse("2015年10月8日"));  // 寒露
            thisYearDates.add(dateFormat.parse("2015年10月24日")); // 霜降
            thisYearDates.add(dateFormat.parse("2015年11月8日"));  // 立冬
            thisYearDates.add(dateFormat.parse("2015年11月22日")); // 小雪
            thisYearDates.add(dateFormat.parse("2015年12月7日"));  // 大雪
            thisYearDates.add(dateFormat.parse("2015年12月22日")); // 冬至
            thisYearDates.add(0, dateFormat.parse("2015年1月20日")); // 大寒
            thisYearDates.add(0, dateFormat.parse("2015年1月6日"));  // 小寒
        }catch(Exception ignored){}

        // 2016
        thisYearDates=new ArrayList<>();
        termDatesByYear.put(2016, thisYearDates);
        try {
            thisYearDates.add(dateFormat.parse("2016年2月4日"));   // 立春
            thisYearDates.add(dateFormat.parse("2016年2月19日"));  // 雨水
            thisYearDates.add(dateFormat.parse("2016年3月5日"));   // 惊蛰
            thisYearDates.add(dateFormat.parse("2016年3月20日"));  // 春分
            thisYearDates.add(dateFormat.parse("2016年4月4日"));   // 清明
            thisYearDates.add(dateFormat.parse("2016年4月19日"));  // 谷雨
            thisYearDates.add(dateFormat.parse("2016年5月5日"));   // 立夏
            thisYearDates.add(dateFormat.parse("2016年5月20日"));  // 小满
            thisYearDates.add(dateFormat.parse("2016年6月5日"));   // 芒种
            thisYearDates.add(dateFormat.parse("2016年6月21日"));  // 夏至
            thisYearDates.add(dateFormat.parse("2016年7月7日"));   // 小暑
            thisYearDates.add(dateFormat.parse("2016年7月22日"));  // 大暑
            thisYearDates.add(dateFormat.parse("2016年8月7日"));   // 立秋
            thisYearDates.add(dateFormat.parse("2016年8月23日"));  // 处暑
            thisYearDates.add(dateFormat.parse("2016年9月7日"));   // 白露
            thisYearDates.add(dateFormat.parse("2016年9月22日"));  // 秋分
            thisYearDates.add(dateFormat.parse("2016年10月8日"));  // 寒露
            thisYearDates.add(dateFormat.parse("2016年10月23日")); // 霜降
            thisYearDates.add(dateFormat.parse("2016年11月7日"));  // 立冬
            thisYearDates.add(dateFormat.parse("2016年11月22日")); // 小雪
            thisYearDates.add(dateFormat.parse("2016年12月7日"));  // 大雪
            thisYearDates.add(dateFormat.parse("2016年12月21日")); // 冬至
            thisYearDates.add(0, dateFormat.parse("2016年1月20日")); // 大寒
            thisYearDates.add(0, dateFormat.parse("2016年1月6日"));  // 小寒
        }catch(Exception ignored){}

        // 2017
        thisYearDates=new ArrayList<>();
        termDatesByYear.put(2017, thisYearDates);
        try {
            thisYearDates.add(dateFormat.parse("2017年2月3日"));   // 立春
            thisYearDates.add(dateFormat.parse("2017年2月18日"));  // 雨水
            thisYearDates.add(dateFormat.parse("2017年3月5日"));   // 惊蛰
            thisYearDates.add(dateFormat.parse("2017年3月20日"));  // 春分
            thisYearDates.add(dateFormat.parse("2017年4月4日"));   // 清明
            thisYearDates.add(dateFormat.parse("2017年4月20日"));  // 谷雨
            thisYearDates.add(dateFormat.parse("2017年5月5日"));   // 立夏
            thisYearDates.add(dateFormat.parse("2017年5月21日"));  // 小满
            thisYearDates.add(dateFormat.parse("2017年6月5日"));   // 芒种
            thisYearDates.add(dateFormat.parse("2017年6月21日"));  // 夏至
            thisYearDates.add(dateFormat.parse("2017年7月7日"));   // 小暑
            thisYearDates.add(dateFormat.parse("2017年7月22日"));  // 大暑
            thisYearDates.add(dateFormat.parse("2017年8月7日"));   // 立秋
            thisYearDates.add(dateFormat.parse("2017年8月23日"));  // 处暑
            thisYearDates.add(dateFormat.parse("2017年9月7日"));   // 白露
            thisYearDates.add(dateFormat.parse("2017年9月23日"));  // 秋分
            thisYearDates.add(dateFormat.parse("2017年10月8日"));  // 寒露
            thisYearDates.add(dateFormat.parse("2017年10月23日")); // 霜降
            thisYearDates.add(dateFormat.parse("2017年11月7日"));  // 立冬
            thisYearDates.add(dateFormat.parse("2017年11月22日")); // 小雪
            thisYearDates.add(dateFormat.parse("2017年12月7日"));  // 大雪
            thisYearDates.add(dateFormat.parse("2017年12月22日")); // 冬至
            thisYearDates.add(0, dateFormat.parse("2017年1月20日")); // 大寒
            thisYearDates.add(0, dateFormat.parse("2017年1月5日"));  // 小寒
        }catch(Exception ignored){}

        // 2018
        thisYearDates=new ArrayList<>();
        termDatesByYear.put(2018, thisYearDates);
        try {
            thisYearDates.add(dateFormat.parse("2018年2月4日"));   // 立春
            thisYearDates.add(dateFormat.parse("2018年2月19日"));  // 雨水
            thisYearDates.add(dateFormat.parse("2018年3月5日"));   // 惊蛰
            thisYearDates.add(dateFormat.parse("2018年3月21日"));  // 春分
            thisYearDates.add(dateFormat.parse("2018年4月5日"));   // 清明
            thisYearDates.add(dateFormat.parse("2018年4月20日"));  // 谷雨
            thisYearDates.add(dateFormat.parse("2018年5月5日"));   // 立夏
            thisYearDates.add(dateFormat.parse("2018年5月21日"));  // 小满
            thisYearDates.add(dateFormat.parse("2018年6月6日"));   // 芒种
            thisYearDates.add(dateFormat.parse("2018年6月21日"));  // 夏至
            thisYearDates.add(dateFormat.parse("2018年7月7日"));   // 小暑
            thisYearDates.add(dateFormat.parse("2018年7月23日"));  // 大暑
            thisYearDates.add(dateFormat.parse("2018年8月7日"));   // 立秋
            thisYearDates.add(dateFormat.parse("2018年8月23日"));  // 处暑
            thisYearDates.add(dateFormat.parse("2018年9月8日"));   // 白露
            thisYearDates.add(dateFormat.parse("2018年9月23日"));  // 秋分
            thisYearDates.add(dateFormat.parse("2018年10月8日"));  // 寒露
            thisYearDates.add(dateFormat.parse("2018年10月23日")); // 霜降
            thisYearDates.add(dateFormat.parse("2018年11月7日"));  // 立冬
            thisYearDates.add(dateFormat.parse("2018年11月22日")); // 小雪
            thisYearDates.add(dateFormat.parse("2018年12月7日"));  // 大雪
            thisYearDates.add(dateFormat.parse("2018年12月22日")); // 冬至
            thisYearDates.add(0, dateFormat.parse("2018年1月20日")); // 大寒
            thisYearDates.add(0, dateFormat.parse("2018年1月5日"));  // 小寒
        }catch(Exception ignored){}

        // 2019
        thisYearDates=new ArrayList<>();
        termDatesByYear.put(2019, thisYearDates);
        try {
            thisYearDates.add(dateFormat.parse("2019年2月4日"));   // 立春
            thisYearDates.add(dateFormat.parse("2019年2月19日"));  // 雨水
            thisYearDates.add(dateFormat.parse("2019年3月6日"));   // 惊蛰
            thisYearDates.add(dateFormat.parse("2019年3月21日"));  // 春分
            thisYearDates.add(dateFormat.parse("2019年4月5日"));   // 清明
            thisYearDates.add(dateFormat.parse("2019年4月20日"));  // 谷雨
            thisYearDates.add(dateFormat.parse("2019年5月6日"));   // 立夏
            thisYearDates.add(dateFormat.parse("2019年5月21日"));  // 小满
            thisYearDates.add(dateFormat.parse("2019年6月6日"));   // 芒种
            thisYearDates.add(dateFormat.parse("2019年6月21日"));  // 夏至
            thisYearDates.add(dateFormat.parse("2019年7月7日"));   // 小暑
            thisYearDates.add(dateFormat.parse("2019年7月23日"));  // 大暑
            thisYearDates.add(dateFormat.parse("2019年8月8日"));   // 立秋
            thisYearDates.add(dateFormat.parse("2019年8月23日"));  // 处暑
            thisYearDates.add(dateFormat.parse("2019年9月8日"));   // 白露
            thisYearDates.add(dateFormat.parse("2019年9月23日"));  // 秋分
            thisYearDates.add(dateFormat.parse("2019年10月8日"));  // 寒露
            thisYearDates.add(dateFormat.parse("2019年10月24日")); // 霜降
            thisYearDates.add(dateFormat.parse("2019年11月8日"));  // 立冬
            thisYearDates.add(dateFormat.parse("2019年11月22日")); // 小雪
            thisYearDates.add(dateFormat.parse("2019年12月7日"));  // 大雪
            thisYearDates.add(dateFormat.parse("2019年12月22日")); // 冬至
            thisYearDates.add(0, dateFormat.parse("2019年1月20日")); // 大寒
            thisYearDates.add(0, dateFormat.parse("2019年1月5日"));  // 小寒
        }catch(Exception ignored){}

        // 2020
        thisYearDates=new ArrayList<>();
        termDatesByYear.put(2020, thisYearDates);
        try {
            thisYearDates.add(dateFormat.parse("2020年2月4日"));   // 立春
            thisYearDates.add(dateFormat.parse("2020年2月19日"));  // 雨水
            thisYearDates.add(dateFormat.parse("2020年3月5日"));   // 惊蛰
            thisYearDates.add(dateFormat.parse("2020年3月20日"));  // 春分
            thisYearDates.add(dateFormat.parse("2020年4月4日"));   // 清明
            thisYearDates.add(dateFormat.parse("2020年4月19日"));  // 谷雨
            thisYearDates.add(dateFormat.parse("2020年5月5日"));   // 立夏
            thisYearDates.add(dateFormat.parse("2020年5月20日"));  // 小满
            thisYearDates.add(dateFormat.parse("2020年6月5日"));   // 芒种
            thisYearDates.add(dateFormat.parse("2020年6月21日"));  // 夏至
            thisYearDates.add(dateFormat.parse("2020年7月6日"));   // 小暑
            thisYearDates.add(dateFormat.parse("2020年7月22日"));  // 大暑
            thisYearDates.add(dateFormat.parse("2020年8月7日"));   // 立秋
            thisYearDates.add(dateFormat.parse("2020年8月22日"));  // 处暑
            thisYearDates.add(dateFormat.parse("2020年9月7日"));   // 白露
            thisYearDates.add(dateFormat.parse("2020年9月22日"));  // 秋分
            thisYearDates.add(dateFormat.parse("2020年10月8日"));  // 寒露
            thisYearDates.add(dateFormat.parse("2020年10月23日")); // 霜降
            thisYearDates.add(dateFormat.parse("2020年11月7日"));  // 立冬
            thisYearDates.add(dateFormat.parse("2020年11月22日")); // 小雪
            thisYearDates.add(dateFormat.parse("2020年12月7日"));  // 大雪
            thisYearDates.add(dateFormat.parse("2020年12月21日")); // 冬至
            thisYearDates.add(0, dateFormat.parse("2020年1月20日")); // 大寒
            thisYearDates.add(0, dateFormat.parse("2020年1月6日"));  // 小寒
        }catch(Exception ignored){}

        // 2021
        thisYearDates=new ArrayList<>();
        termDatesByYear.put(2021, thisYearDates);
        try {
            thisYearDates.add(dateFormat.parse("2021年2月3日"));   // 立春
            thisYearDates.add(dateFormat.parse("2021年2月18日"));  // 雨水
            thisYearDates.add(dateFormat.parse("2021年3月5日"));   // 惊蛰
            thisYearDates.add(dateFormat.parse("2021年3月20日"));  // 春分
            thisYearDates.add(dateFormat.parse("2021年4月4日"));   // 清明
            thisYearDates.add(dateFormat.parse("2021年4月20日"));  // 谷雨
            thisYearDates.add(dateFormat.parse("2021年5月5日"));   // 立夏
            thisYearDates.add(dateFormat.parse("2021年5月21日"));  // 小满
            thisYearDates.add(dateFormat.parse("2021年6月5日"));   // 芒种
            thisYearDates.add(dateFormat.parse("2021年6月21日"));  // 夏至
            thisYearDates.add(dateFormat.parse("2021年7月7日"));   // 小暑
            thisYearDates.add(dateFormat.parse("2021年7月22日"));  // 大暑
            thisYearDates.add(dateFormat.parse("2021年8月7日"));   // 立秋
            thisYearDates.add(dateFormat.parse("2021年8月23日"));  // 处暑
            thisYearDates.add(dateFormat.parse("2021年9月7日"));   // 白露
            thisYearDates.add(dateFormat.parse("2021年9月23日"));  // 秋分
            thisYearDates.add(dateFormat.parse("2021年10月8日"));  // 寒露
            thisYearDates.add(dateFormat.parse("2021年10月23日")); // 霜降
            thisYearDates.add(dateFormat.parse("2021年11月7日"));  // 立冬
            thisYearDates.add(dateFormat.parse("2021年11月22日")); // 小雪
            thisYearDates.add(dateFormat.parse("2021年12月7日"));  // 大雪
            thisYearDates.add(dateFormat.parse("2021年12月21日")); // 冬至
            thisYearDates.add(0, dateFormat.parse("2021年1月20日")); // 大寒
            thisYearDates.add(0, dateFormat.parse("2021年1月5日"));  // 小寒
        }catch(Exception ignored){}

        // 2022
        thisYearDates=new ArrayList<>();
        termDatesByYear.put(2022, thisYearDates);
        try {
            thisYearDates.add(dateFormat.parse("2022年2月4日"));   // 立春
            thisYearDates.add(dateFormat.parse("2022年2月19日"));  // 雨水
            thisYearDates.add(dateFormat.parse("2022年3月5日"));   // 惊蛰
            thisYearDates.add(dateFormat.parse("2022年3月20日"));  // 春分
            thisYearDates.add(dateFormat.parse("2022年4月5日"));   // 清明
            thisYearDates.add(dateFormat.parse("2022年4月20日"));  // 谷雨
            thisYearDates.add(dateFormat.parse("2022年5月5日"));   // 立夏
            thisYearDates.add(dateFormat.parse("2022年5月21日"));  // 小满
            thisYearDates.add(dateFormat.parse("2022年6月6日"));   // 芒种
            thisYearDates.add(dateFormat.parse("2022年6月21日"));  // 夏至
            thisYearDates.add(dateFormat.parse("2022年7月7日"));   // 小暑
            thisYearDates.add(dateFormat.parse("2022年7月23日"));  // 大暑
            thisYearDates.add(dateFormat.parse("2022年8月7日"));   // 立秋
            thisYearDates.add(dateFormat.parse("2022年8月23日"));  // 处暑
            thisYearDates.add(dateFormat.parse("2022年9月7日"));   // 白露
            thisYearDates.add(dateFormat.parse("2022年9月23日"));  // 秋分
            thisYearDates.add(dateFormat.parse("2022年10月8日"));  // 寒露
            thisYearDates.add(dateFormat.parse("2022年10月23日")); // 霜降
            thisYearDates.add(dateFormat.parse("2022年11月7日"));  // 立冬
            thisYearDates.add(dateFormat.parse("2022年11月22日")); // 小雪
            thisYearDates.add(dateFormat.parse("2022年12月7日"));  // 大雪
            thisYearDates.add(dateFormat.parse("2022年12月22日")); // 冬至
            thisYearDates.add(0, dateFormat.parse("2022年1月20日")); // 大寒
            thisYearDates.add(0, dateFormat.parse("2022年1月5日"));  // 小寒
        }catch(Exception ignored){}

        // 2023
        thisYearDates=new ArrayList<>();
        termDatesByYear.put(2023, thisYearDates);
        try {
            thisYearDates.add(dateFormat.parse("2023年2月4日"));   // 立春
            thisYearDates.add(dateFormat.parse("2023年2月19日"));  // 雨水
            thisYearDates.add(dateFormat.parse("2023年3月6日"));   // 惊蛰
            thisYearDates.add(dateFormat.parse("2023年3月21日"));  // 春分
            thisYearDates.add(dateFormat.parse("2023年4月5日"));   // 清明
            thisYearDates.add(dateFormat.parse("2023年4月20日"));  // 谷雨
            thisYearDates.add(dateFormat.parse("2023年5月6日"));   // 立夏
            thisYearDates.add(dateFormat.parse("2023年5月21日"));  // 小满
            thisYearDates.add(dateFormat.parse("2023年6月6日"));   // 芒种
            thisYearDates.add(dateFormat.parse("2023年6月21日"));  // 夏至
            thisYearDates.add(dateFormat.parse("2023年7月7日"));   // 小暑
            thisYearDates.add(dateFormat.parse("2023年7月23日"));  // 大暑
            thisYearDates.add(dateFormat.parse("2023年8月8日"));   // 立秋
            thisYearDates.add(dateFormat.parse("2023年8月23日"));  // 处暑
            thisYearDates.add(dateFormat.parse("2023年9月8日"));   // 白露
            thisYearDates.add(dateFormat.parse("2023年9月23日"));  // 秋分
            thisYearDates.add(dateFormat.parse("2023年10月8日"));  // 寒露
            thisYearDates.add(dateFormat.parse("2023年10月24日")); // 霜降
            thisYearDates.add(dateFormat.parse("2023年11月8日"));  // 立冬
            thisYearDates.add(dateFormat.parse("2023年11月22日")); // 小雪
            thisYearDates.add(dateFormat.parse("2023年12月7日"));  // 大雪
            thisYearDates.add(dateFormat.parse("2023年12月22日")); // 冬至
            thisYearDates.add(0, dateFormat.parse("2023年1月20日")); // 大寒
            thisYearDates.add(0, dateFormat.parse("2023年1月5日"));  // 小寒
        }catch(Exception ignored){}

        // 2024
        thisYearDates=new ArrayList<>();
        termDatesByYear.put(2024, thisYearDates);
        try {
            thisYearDates.add(dateFormat.parse("2024年2月4日"));   // 立春
            thisYearDates.add(dateFormat.parse("2024年2月19日"));  // 雨水
            thisYearDates.add(dateFormat.parse("2024年3月5日"));   // 惊蛰
            thisYearDates.add(dateFormat.parse("2024年3月20日"));  // 春分
            thisYearDates.add(dateFormat.parse("2024年4月4日"));   // 清明
            thisYearDates.add(dateFormat.parse("2024年4月19日"));  // 谷雨
            thisYearDates.add(dateFormat.parse("2024年5月5日"));   // 立夏
            thisYearDates.add(dateFormat.parse("2024年5月20日"));  // 小满
            thisYearDates.add(dateFormat.parse("2024年6月5日"));   // 芒种
            thisYearDates.add(dateFormat.parse("2024年6月21日"));  // 夏至
            thisYearDates.add(dateFormat.parse("2024年7月6日"));   // 小暑
            thisYearDates.add(dateFormat.parse("2024年7月22日"));  // 大暑
            thisYearDates.add(dateFormat.parse("2024年8月7日"));   // 立秋
            thisYearDates.add(dateFormat.parse("2024年8月22日"));  // 处暑
            thisYearDates.add(dateFormat.parse("2024年9月7日"));   // 白露
            thisYearDates.add(dateFormat.parse("2024年9月22日"));  // 秋分
            thisYearDates.add(dateFormat.parse("2024年10月8日"));  // 寒露
            thisYearDates.add(dateFormat.parse("2024年10月23日")); // 霜降
            thisYearDates.add(dateFormat.parse("2024年11月7日"));  // 立冬
            thisYearDates.add(dateFormat.parse("2024年11月22日")); // 小雪
            thisYearDates.add(dateFormat.parse("2024年12月6日"));  // 大雪
            thisYearDates.add(dateFormat.parse("2024年12月21日")); // 冬至
            thisYearDates.add(0, dateFormat.parse("2024年1月20日")); // 大寒
            thisYearDates.add(0, dateFormat.parse("2024年1月6日"));  // 小寒
        }catch(Exception ignored){}

        // 2025
        thisYearDates=new ArrayList<>();
        termDatesByYear.put(2025, thisYearDates);
        try {
            thisYearDates.add(dateFormat.parse("2025年2月3日"));   // 立春
            thisYearDates.add(dateFormat.parse("2025年2月18日"));  // 雨水
            thisYearDates.add(dateFormat.parse("2025年3月5日"));   // 惊蛰
            thisYearDates.add(dateFormat.parse("2025年3月20日"));  // 春分
            thisYearDates.add(dateFormat.parse("2025年4月4日"));   // 清明
            thisYearDates.add(dateFormat.parse("2025年4月20日"));  // 谷雨
            thisYearDates.add(dateFormat.parse("2025年5月5日"));   // 立夏
            thisYearDates.add(dateFormat.parse("2025年5月21日"));  // 小满
            thisYearDates.add(dateFormat.parse("2025年6月5日"));   // 芒种
            thisYearDates.add(dateFormat.parse("2025年6月21日"));  // 夏至
            thisYearDates.add(dateFormat.parse("2025年7月7日"));   // 小暑
            thisYearDates.add(dateFormat.parse("2025年7月22日"));  // 大暑
            thisYearDates.add(dateFormat.parse("2025年8月7日"));   // 立秋
            thisYearDates.add(dateFormat.parse("2025年8月23日"));  // 处暑
            thisYearDates.add(dateFormat.parse("2025年9月7日"));   // 白露
            thisYearDates.add(dateFormat.parse("2025年9月23日"));  // 秋分
            thisYearDates.add(dateFormat.parse("2025年10月8日"));  // 寒露
            thisYearDates.add(dateFormat.parse("2025年10月23日")); // 霜降
            thisYearDates.add(dateFormat.parse("2025年11月7日"));  // 立冬
            thisYearDates.add(dateFormat.parse("2025年11月22日")); // 小雪
            thisYearDates.add(dateFormat.parse("2025年12月7日"));  // 大雪
            thisYearDates.add(dateFormat.parse("2025年12月21日")); // 冬至
            thisYearDates.add(0, dateFormat.parse("2025年1月20日")); // 大寒
            thisYearDates.add(0, dateFormat.parse("2025年1月5日"));  // 小寒
        }catch(Exception ignored){}

        // 2026
        thisYearDates=new ArrayList<>();
        termDatesByYear.put(2026, thisYearDates);
        try {
            thisYearDates.add(dateFormat.parse("2026年2月4日"));   // 立春
            thisYearDates.add(dateFormat.parse("2026年2月18日"));  // 雨水
            thisYearDates.add(dateFormat.parse("2026年3月5日"));   // 惊蛰
            thisYearDates.add(dateFormat.parse("2026年3月20日"));  // 春分
            thisYearDates.add(dateFormat.parse("2026年4月5日"));   // 清明
            thisYearDates.add(dateFormat.parse("2026年4月20日"));  // 谷雨
            thisYearDates.add(dateFormat.parse("2026年5月5日"));   // 立夏
            thisYearDates.add(dateFormat.parse("2026年5月21日"));  // 小满
            thisYearDates.add(dateFormat.parse("2026年6月5日"));   // 芒种
            thisYearDates.add(dateFormat.parse("2026年6月21日"));  // 夏至
            thisYearDates.add(dateFormat.parse("2026年7月7日"));   // 小暑
            thisYearDates.add(dateFormat.parse("2026年7月23日"));  // 大暑
            thisYearDates.add(dateFormat.parse("2026年8月7日"));   // 立秋
            thisYearDates.add(dateFormat.parse("2026年8月23日"));  // 处暑
            thisYearDates.add(dateFormat.parse("2026年9月7日"));   // 白露
            thisYearDates.add(dateFormat.parse("2026年9月23日"));  // 秋分
            thisYearDates.add(dateFormat.parse("2026年10月8日"));  // 寒露
            thisYearDates.add(dateFormat.parse("2026年10月23日")); // 霜降
            thisYearDates.add(dateFormat.parse("2026年11月7日"));  // 立冬
            thisYearDates.add(dateFormat.parse("2026年11月22日")); // 小雪
            thisYearDates.add(dateFormat.parse("2026年12月7日"));  // 大雪
            thisYearDates.add(dateFormat.parse("2026年12月22日")); // 冬至
            thisYearDates.add(0, dateFormat.parse("2026年1月20日")); // 大寒
            thisYearDates.add(0, dateFormat.parse("2026年1月5日"));  // 小寒
        }catch(Exception ignored){}

        // 2027
        thisYearDates=new ArrayList<>();
        termDatesByYear.put(2027, thisYearDates);
        try {
            thisYearDates.add(dateFormat.parse("2027年2月4日"));   // 立春
            thisYearDates.add(dateFormat.parse("2027年2月19日"));  // 雨水
            thisYearDates.add(dateFormat.parse("2027年3月6日"));   // 惊蛰
            thisYearDates.add(dateFormat.parse("2027年3月21日"));  // 春分
            thisYearDates.add(dateFormat.parse("2027年4月5日"));   // 清明
            thisYearDates.add(dateFormat.parse("2027年4月20日"));  // 谷雨
            thisYearDates.add(dateFormat.parse("2027年5月6日"));   // 立夏
            thisYearDates.add(dateFormat.parse("2027年5月21日"));  // 小满
            thisYearDates.add(dateFormat.parse("2027年6月6日"));   // 芒种
            thisYearDates.add(dateFormat.parse("2027年6月21日"));  // 夏至
            thisYearDates.add(dateFormat.parse("2027年7月7日"));   // 小暑
            thisYearDates.add(dateFormat.parse("2027年7月23日"));  // 大暑
            thisYearDates.add(dateFormat.parse("2027年8月8日"));   // 立秋
            thisYearDates.add(dateFormat.parse("2027年8月23日"));  // 处暑
            thisYearDates.add(dateFormat.parse("2027年9月8日"));   // 白露
            thisYearDates.add(dateFormat.parse("2027年9月23日"));  // 秋分
            thisYearDates.add(dateFormat.parse("2027年10月8日"));  // 寒露
            thisYearDates.add(dateFormat.parse("2027年10月23日")); // 霜降
            thisYearDates.add(dateFormat.parse("2027年11月7日"));  // 立冬
            thisYearDates.add(dateFormat.parse("2027年11月22日")); // 小雪
            thisYearDates.add(dateFormat.parse("2027年12月7日"));  // 大雪
            thisYearDates.add(dateFormat.parse("2027年12月22日")); // 冬至
            thisYearDates.add(0, dateFormat.parse("2027年1月20日")); // 大寒
            thisYearDates.add(0, dateFormat.parse("2027年1月5日"));  // 小寒
        }catch(Exception ignored){}

        // 2028
        thisYearDates=new ArrayList<>();
        termDatesByYear.put(2028, thisYearDates);
        try {
            thisYearDates.add(dateFormat.parse("2028年2月4日"));   // 立春
            thisYearDates.add(dateFormat.parse("2028年2月19日"));  // 雨水
            thisYearDates.add(dateFormat.parse("2028年3月5日"));   // 惊蛰
            thisYearDates.add(dateFormat.parse("2028年3月20日"));  // 春分
            thisYearDates.add(dateFormat.parse("2028年4月4日"));   // 清明
            thisYearDates.add(dateFormat.parse("2028年4月19日"));  // 谷雨
            thisYearDates.add(dateFormat.parse("2028年5月5日"));   // 立夏
            thisYearDates.add(dateFormat.parse("2028年5月20日"));  // 小满
            thisYearDates.add(dateFormat.parse("2028年6月5日"));   // 芒种
            thisYearDates.add(dateFormat.parse("2028年6月21日"));  // 夏至
            thisYearDates.add(dateFormat.parse("2028年7月6日"));   // 小暑
            thisYearDates.add(dateFormat.parse("2028年7月22日"));  // 大暑
            thisYearDates.add(dateFormat.parse("2028年8月7日"));   // 立秋
            thisYearDates.add(dateFormat.parse("2028年8月22日"));  // 处暑
            thisYearDates.add(dateFormat.parse("2028年9月7日"));   // 白露
            thisYearDates.add(dateFormat.parse("2028年9月22日"));  // 秋分
            thisYearDates.add(dateFormat.parse("2028年10月8日"));  // 寒露
            thisYearDates.add(dateFormat.parse("2028年10月23日")); // 霜降
            thisYearDates.add(dateFormat.parse("2028年11月7日"));  // 立冬
            thisYearDates.add(dateFormat.parse("2028年11月22日")); // 小雪
            thisYearDates.add(dateFormat.parse("2028年12月6日"));  // 大雪
            thisYearDates.add(dateFormat.parse("2028年12月21日")); // 冬至
            thisYearDates.add(0, dateFormat.parse("2028年1月20日")); // 大寒
            thisYearDates.add(0, dateFormat.parse("2028年1月6日"));  // 小寒
        }catch(Exception ignored){}

        // 2029
        thisYearDates=new ArrayList<>();
        termDatesByYear.put(2029, thisYearDates);
        try {
            thisYearDates.add(dateFormat.parse("2029年2月3日"));   // 立春
            thisYearDates.add(dateFormat.parse("2029年2月18日"));  // 雨水
            thisYearDates.add(dateFormat.parse("2029年3月5日"));   // 惊蛰
            thisYearDates.add(dateFormat.parse("2029年3月20日"));  // 春分
            thisYearDates.add(dateFormat.parse("2029年4月4日"));   // 清明
            thisYearDates.add(dateFormat.parse("2029年4月20日"));  // 谷雨
            thisYearDates.add(dateFormat.parse("2029年5月5日"));   // 立夏
            thisYearDates.add(dateFormat.parse("2029年5月21日"));  // 小满
            thisYearDates.add(dateFormat.parse("2029年6月5日"));   // 芒种
            thisYearDates.add(dateFormat.parse("2029年6月21日"));  // 夏至
            thisYearDates.add(dateFormat.parse("2029年7月7日"));   // 小暑
            thisYearDates.add(dateFormat.parse("2029年7月22日"));  // 大暑
            thisYearDates.add(dateFormat.parse("2029年8月7日"));   // 立秋
            thisYearDates.add(dateFormat.parse("2029年8月23日"));  // 处暑
            thisYearDates.add(dateFormat.parse("2029年9月7日"));   // 白露
            thisYearDates.add(dateFormat.parse("2029年9月23日"));  // 秋分
            thisYearDates.add(dateFormat.parse("2029年10月8日"));  // 寒露
            thisYearDates.add(dateFormat.parse("2029年10月23日")); // 霜降
            thisYearDates.add(dateFormat.parse("2029年11月7日"));  // 立冬
            thisYearDates.add(dateFormat.parse("2029年11月22日")); // 小雪
            thisYearDates.add(dateFormat.parse("2029年12月7日"));  // 大雪
            thisYearDates.add(dateFormat.parse("2029年12月21日")); // 冬至
            thisYearDates.add(0, dateFormat.parse("2029年1月20日")); // 大寒
            thisYearDates.add(0, dateFormat.parse("2029年1月5日"));  // 小寒
        }catch(Exception ignored){}

        // 2030
        thisYearDates=new ArrayList<>();
        termDatesByYear.put(2030, thisYearDates);
        try {
            thisYearDates.add(dateFormat.parse("2030年2月4日"));   // 立春
            thisYearDates.add(dateFormat.parse("2030年2月18日"));  // 雨水
            thisYearDates.add(dateFormat.parse("2030年3月5日"));   // 惊蛰
            thisYearDates.add(dateFormat.parse("2030年3月20日"));  // 春分
            thisYearDates.add(dateFormat.parse("2030年4月5日"));   // 清明
            thisYearDates.add(dateFormat.parse("2030年4月20日"));  // 谷雨
            thisYearDates.add(dateFormat.parse("2030年5月5日"));   // 立夏
            thisYearDates.add(dateFormat.parse("2030年5月21日"));  // 小满
            thisYearDates.add(dateFormat.parse("2030年6月5日"));   // 芒种
            thisYearDates.add(dateFormat.parse("2030年6月21日"));  // 夏至
            thisYearDates.add(dateFormat.parse("2030年7月7日"));   // 小暑
            thisYearDates.add(dateFormat.parse("2030年7月23日"));  // 大暑
            thisYearDates.add(dateFormat.parse("2030年8月7日"));   // 立秋
            thisYearDates.add(dateFormat.parse("2030年8月23日"));  // 处暑
            thisYearDates.add(dateFormat.parse("2030年9月7日"));   // 白露
            thisYearDates.add(dateFormat.parse("2030年9月23日"));  // 秋分
            thisYearDates.add(dateFormat.parse("2030年10月8日"));  // 寒露
            thisYearDates.add(dateFormat.parse("2030年10月23日")); // 霜降
            thisYearDates.add(dateFormat.parse("2030年11月7日"));  // 立冬
            thisYearDates.add(dateFormat.parse("2030年11月22日")); // 小雪
            thisYearDates.add(dateFormat.parse("2030年12月7日"));  // 大雪
            thisYearDates.add(dateFormat.parse("2030年12月22日")); // 冬至
            thisYearDates.add(0, dateFormat.parse("2030年1月20日")); // 大寒
            thisYearDates.add(0, dateFormat.parse("2030年1月5日"));  // 小寒
        }catch(Exception ignored){}

        // 2031
        thisYearDates=new ArrayList<>();
        termDatesByYear.put(2031, thisYearDates);
        try {
            thisYearDates.add(dateFormat.parse("2031年2月4日"));   // 立春
            thisYearDates.add(dateFormat.parse("2031年2月19日"));  // 雨水
            thisYearDates.add(dateFormat.parse("2031年3月6日"));   // 惊蛰
            thisYearDates.add(dateFormat.parse("2031年3月21日"));  // 春分
            thisYearDates.add(dateFormat.parse("2031年4月5日"));   // 清明
            thisYearDates.add(dateFormat.parse("2031年4月20日"));  // 谷雨
            thisYearDates.add(dateFormat.parse("2031年5月6日"));   // 立夏
            thisYearDates.add(dateFormat.parse("2031年5月21日"));  // 小满
            thisYearDates.add(dateFormat.parse("2031年6月6日"));   // 芒种
            thisYearDates.add(dateFormat.parse("2031年6月21日"));  // 夏至
            thisYearDates.add(dateFormat.parse("2031年7月7日"));   // 小暑
            thisYearDates.add(dateFormat.parse("2031年7月23日"));  // 大暑
            thisYearDates.add(dateFormat.parse("2031年8月8日"));   // 立秋
            thisYearDates.add(dateFormat.parse("2031年8月23日"));  // 处暑
            thisYearDates.add(dateFormat.parse("2031年9月8日"));   // 白露
            thisYearDates.add(dateFormat.parse("2031年9月23日"));  // 秋分
            thisYearDates.add(dateFormat.parse("2031年10月8日"));  // 寒露
            thisYearDates.add(dateFormat.parse("2031年10月23日")); // 霜降
            thisYearDates.add(dateFormat.parse("2031年11月7日"));  // 立冬
            thisYearDates.add(dateFormat.parse("2031年11月22日")); // 小雪
            thisYearDates.add(dateFormat.parse("2031年12月7日"));  // 大雪
            thisYearDates.add(dateFormat.parse("2031年12月22日")); // 冬至
            thisYearDates.add(0, dateFormat.parse("2031年1月20日")); // 大寒
            thisYearDates.add(0, dateFormat.parse("2031年1月5日"));  // 小寒
        }catch(Exception ignored){}

        // 2032
        thisYearDates=new ArrayList<>();
        termDatesByYear.put(2032, thisYearDates);
        try {
            thisYearDates.add(dateFormat.parse("2032年2月4日"));   // 立春
            thisYearDates.add(dateFormat.parse("2032年2月19日"));  // 雨水
            thisYearDates.add(dateFormat.parse("2032年3月5日"));   // 惊蛰
            thisYearDates.add(dateFormat.parse("2032年3月20日"));  // 春分
            thisYearDates.add(dateFormat.parse("2032年4月4日"));   // 清明
            thisYearDates.add(dateFormat.parse("2032年4月19日"));  // 谷雨
            thisYearDates.add(dateFormat.parse("2032年5月5日"));   // 立夏
            thisYearDates.add(dateFormat.parse("2032年5月20日"));  // 小满
            thisYearDates.add(dateFormat.parse("2032年6月5日"));   // 芒种
            thisYearDates.add(dateFormat.parse("2032年6月21日"));  // 夏至
            thisYearDates.add(dateFormat.parse("2032年7月6日"));   // 小暑
            thisYearDates.add(dateFormat.parse("2032年7月22日"));  // 大暑
            thisYearDates.add(dateFormat.parse("2032年8月7日"));   // 立秋
            thisYearDates.add(dateFormat.parse("2032年8月22日"));  // 处暑
            thisYearDates.add(dateFormat.parse("2032年9月7日"));   // 白露
            thisYearDates.add(dateFormat.parse("2032年9月22日"));  // 秋分
            thisYearDates.add(dateFormat.parse("2032年10月8日"));  // 寒露
            thisYearDates.add(dateFormat.parse("2032年10月23日")); // 霜降
            thisYearDates.add(dateFormat.parse("2032年11月7日"));  // 立冬
            thisYearDates.add(dateFormat.parse("2032年11月22日")); // 小雪
            thisYearDates.add(dateFormat.parse("2032年12月6日"));  // 大雪
            thisYearDates.add(dateFormat.parse("2032年12月21日")); // 冬至
            thisYearDates.add(0, dateFormat.parse("2032年1月20日")); // 大寒
            thisYearDates.add(0, dateFormat.parse("2032年1月6日"));  // 小寒
        }catch(Exception ignored){}

        // 2033
        thisYearDates=new ArrayList<>();
        termDatesByYear.put(2033, thisYearDates);
        try {
            thisYearDates.add(dateFormat.parse("2033年2月3日"));   // 立春
            thisYearDates.add(dateFormat.parse("2033年2月18日"));  // 雨水
            thisYearDates.add(dateFormat.parse("2033年3月5日"));   // 惊蛰
            thisYearDates.add(dateFormat.parse("2033年3月20日"));  // 春分
            thisYearDates.add(dateFormat.parse("2033年4月4日"));   // 清明
            thisYearDates.add(dateFormat.parse("2033年4月20日"));  // 谷雨
            thisYearDates.add(dateFormat.parse("2033年5月5日"));   // 立夏
            thisYearDates.add(dateFormat.parse("2033年5月21日"));  // 小满
            thisYearDates.add(dateFormat.parse("2033年6月5日"));   // 芒种
            thisYearDates.add(dateFormat.parse("2033年6月21日"));  // 夏至
            thisYearDates.add(dateFormat.parse("2033年7月7日"));   // 小暑
            thisYearDates.add(dateFormat.parse("2033年7月22日"));  // 大暑
            thisYearDates.add(dateFormat.parse("2033年8月7日"));   // 立秋
            thisYearDates.add(dateFormat.parse("2033年8月23日"));  // 处暑
            thisYearDates.add(dateFormat.parse("2033年9月7日"));   // 白露
            thisYearDates.add(dateFormat.parse("2033年9月23日"));  // 秋分
            thisYearDates.add(dateFormat.parse("2033年10月8日"));  // 寒露
            thisYearDates.add(dateFormat.parse("2033年10月23日")); // 霜降
            thisYearDates.add(dateFormat.parse("2033年11月7日"));  // 立冬
            thisYearDates.add(dateFormat.parse("2033年11月22日")); // 小雪
            thisYearDates.add(dateFormat.parse("2033年12月7日"));  // 大雪
            thisYearDates.add(dateFormat.parse("2033年12月21日")); // 冬至
            thisYearDates.add(0, dateFormat.parse("2033年1月20日")); // 大寒
            thisYearDates.add(0, dateFormat.parse("2033年1月5日"));  // 小寒
        }catch(Exception ignored){}

        // 2034
        thisYearDates=new ArrayList<>();
        termDatesByYear.put(2034, thisYearDates);
        try {
            thisYearDates.add(dateFormat.parse("2034年2月4日"));   // 立春
            thisYearDates.add(dateFormat.parse("2034年2月18日"));  // 雨水
            thisYearDates.add(dateFormat.parse("2034年3月5日"));   // 惊蛰
            thisYearDates.add(dateFormat.parse("2034年3月20日"));  // 春分
            thisYearDates.add(dateFormat.parse("2034年4月5日"));   // 清明
            thisYearDates.add(dateFormat.parse("2034年4月20日"));  // 谷雨
            thisYearDates.add(dateFormat.parse("2034年5月5日"));   // 立夏
            thisYearDates.add(dateFormat.parse("2034年5月21日"));  // 小满
            thisYearDates.add(dateFormat.parse("2034年6月5日"));   // 芒种
            thisYearDates.add(dateFormat.parse("2034年6月21日"));  // 夏至
            thisYearDates.add(dateFormat.parse("2034年7月7日"));   // 小暑
            thisYearDates.add(dateFormat.parse("2034年7月23日"));  // 大暑
            thisYearDates.add(dateFormat.parse("2034年8月7日"));   // 立秋
            thisYearDates.add(dateFormat.parse("2034年8月23日"));  // 处暑
            thisYearDates.add(dateFormat.parse("2034年9月7日"));   // 白露
            thisYearDates.add(dateFormat.parse("2034年9月23日"));  // 秋分
            thisYearDates.add(dateFormat.parse("2034年10月8日"));  // 寒露
            thisYearDates.add(dateFormat.parse("2034年10月23日")); // 霜降
            thisYearDates.add(dateFormat.parse("2034年11月7日"));  // 立冬
            thisYearDates.add(dateFormat.parse("2034年11月22日")); // 小雪
            thisYearDates.add(dateFormat.parse("2034年12月7日"));  // 大雪
            thisYearDates.add(dateFormat.parse("2034年12月22日")); // 冬至
            thisYearDates.add(0, dateFormat.parse("2034年1月20日")); // 大寒
            thisYearDates.add(0, dateFormat.parse("2034年1月5日"));  // 小寒
        }catch(Exception ignored){}

        // 2035
        thisYearDates=new ArrayList<>();
        termDatesByYear.put(2035, thisYearDates);
        try {
            thisYearDates.add(dateFormat.parse("2035年2月4日"));   // 立春
            thisYearDates.add(dateFormat.parse("2035年2月19日"));  // 雨水
            thisYearDates.add(dateFormat.parse("2035年3月6日"));   // 惊蛰
            thisYearDates.add(dateFormat.parse("2035年3月21日"));  // 春分
            thisYearDates.add(dateFormat.parse("2035年4月5日"));   // 清明
            thisYearDates.add(dateFormat.parse("2035年4月20日"));  // 谷雨
            thisYearDates.add(dateFormat.parse("2035年5月5日"));   // 立夏
            thisYearDates.add(dateFormat.parse("2035年5月21日"));  // 小满
            thisYearDates.add(dateFormat.parse("2035年6月6日"));   // 芒种
            thisYearDates.add(dateFormat.parse("2035年6月21日"));  // 夏至
            thisYearDates.add(dateFormat.parse("2035年7月7日"));   // 小暑
            thisYearDates.add(dateFormat.parse("2035年7月23日"));  // 大暑
            thisYearDates.add(dateFormat.parse("2035年8月7日"));   // 立秋
            thisYearDates.add(dateFormat.parse("2035年8月23日"));  // 处暑
            thisYearDates.add(dateFormat.parse("2035年9月8日"));   // 白露
            thisYearDates.add(dateFormat.parse("2035年9月23日"));  // 秋分
            thisYearDates.add(dateFormat.parse("2035年10月8日"));  // 寒露
            thisYearDates.add(dateFormat.parse("2035年10月23日")); // 霜降
            thisYearDates.add(dateFormat.parse("2035年11月7日"));  // 立冬
            thisYearDates.add(dateFormat.parse("2035年11月22日")); // 小雪
            thisYearDates.add(dateFormat.parse("2035年12月7日"));  // 大雪
            thisYearDates.add(dateFormat.parse("2035年12月22日")); // 冬至
            thisYearDates.add(0, dateFormat.parse("2035年1月20日")); // 大寒
            thisYearDates.add(0, dateFormat.parse("2035年1月5日"));  // 小寒
        }catch(Exception ignored){}

        // 2036
        thisYearDates=new ArrayList<>();
        // Last table year; termDate estimates every year from 2037 on and every year before 2014.
        termDatesByYear.put(2036, thisYearDates);
        try {
            thisYearDates.add(dateFormat.parse("2036年2月4日"));   // 立春
            thisYearDates.add(dateFormat.parse("2036年2月19日"));  // 雨水
            thisYearDates.add(dateFormat.parse("2036年3月5日"));   // 惊蛰
            thisYearDates.add(dateFormat.parse("2036年3月20日"));  // 春分
            thisYearDates.add(dateFormat.parse("2036年4月4日"));   // 清明
            thisYearDates.add(dateFormat.parse("2036年4月19日"));  // 谷雨
            thisYearDates.add(dateFormat.parse("2036年5月5日"));   // 立夏
            thisYearDates.add(dateFormat.parse("2036年5月20日"));  // 小满
            thisYearDates.add(dateFormat.parse("2036年6月5日"));   // 芒种
            thisYearDates.add(dateFormat.parse("2036年6月21日"));  // 夏至
            thisYearDates.add(dateFormat.parse("2036年7月6日"));   // 小暑
            thisYearDates.add(dateFormat.parse("2036年7月22日"));  // 大暑
            thisYearDates.add(dateFormat.parse("2036年8月7日"));   // 立秋
            thisYearDates.add(dateFormat.parse("2036年8月22日"));  // 处暑
            thisYearDates.add(dateFormat.parse("2036年9月7日"));   // 白露
            thisYearDates.add(dateFormat.parse("2036年9月22日"));  // 秋分
            thisYearDates.add(dateFormat.parse("2036年10月8日"));  // 寒露
            thisYearDates.add(dateFormat.parse("2036年10月23日")); // 霜降
            thisYearDates.add(dateFormat.parse("2036年11月7日"));  // 立冬
            thisYearDates.add(dateFormat.parse("2036年11月22日")); // 小雪
            thisYearDates.add(dateFormat.parse("2036年12月6日"));  // 大雪
            thisYearDates.add(dateFormat.parse("2036年12月21日")); // 冬至
            thisYearDates.add(0, dateFormat.parse("2036年1月20日")); // 大寒
            thisYearDates.add(0, dateFormat.parse("2036年1月6日"));  // 小寒
        }catch(Exception ignored){}
    }

    /**
     * Builds one map holding the terms of year-1, year and year+1, in that order, each year in
     * termNames order. Each year goes through termDate, so any of the three outside the table
     * contributes estimated instants while table years contribute local midnights, and one map can
     * mix both kinds. nearestTerms depends on the neighbouring years near New Year: for 2020-01-02
     * the term before comes from 2019 (冬至 on 2019-12-22) and the term after from 2020 (小寒 on
     * 2020-01-06).
     */
    public static Map<Date,String> termsAroundYear(int year) {
        // LinkedHashMap keeps insertion order, so iteration runs from year-1's 小寒 to year+1's 冬至.
        Map<Date,String> threeYears=new LinkedHashMap<>();
        Iterator<Map.Entry<Date,String>> entries;

        // push last year
        entries=termsForYear(year-1).entrySet().iterator();
        // Entries are copied one by one in iteration order. A Date key seen again keeps its first
        // position but takes the later name.
        while(entries.hasNext()) {
            Map.Entry<Date,String> entry=entries.next();
            threeYears.put(entry.getKey(), entry.getValue());
        }

        // push this year
        entries=termsForYear(year).entrySet().iterator();
        while(entries.hasNext()) {
            Map.Entry<Date,String> entry=entries.next();
            threeYears.put(entry.getKey(), entry.getValue());
        }

        // push next year
        entries=termsForYear(year+1).entrySet().iterator();
        while(entries.hasNext()) {
            Map.Entry<Date,String> entry=entries.next();
            threeYears.put(entry.getKey(), entry.getValue());
        }

        // Holds 72 entries when all 72 dates differ; a fresh map on every call.
        return threeYears;
    }

    /**
     * Milliseconds since the epoch for the given UTC wall time, with the millisecond field zero.
     * month is the zero-based Calendar month, so utcMillis(1900, 0, 6, 2, 5, 0) means 6 January
     * 1900 at 02:05:00 UTC. The method locks both the class and the calendar object, so only one
     * thread at a time runs the clear, set and read sequence on the shared instance.
     */
    public static synchronized long utcMillis(int year, int month, int day, int hour, int minute, int second) {
        // Makes utcCalendar non-null before the synchronized block, since locking on a null
        // reference throws.
        initCalendar();
        synchronized(utcCalendar) {
            // clear resets every field, MILLISECOND included, which set does not touch. Without it
            // the fraction of a second the calendar started with would leak into the result.
            utcCalendar.clear();
            // The calendar is lenient by default, so out-of-range fields roll over; for example
            // month 12 becomes January of the next year.
            utcCalendar.set(year, month, day, hour, minute, second);
            return utcCalendar.getTimeInMillis();
        }
    }

    /**
     * Returns the name of the term whose table date is the calendar day of date in the default
     * time zone. It returns null when that day is not a term day or its year is outside 2014 to
     * 2036. Estimated years are never consulted, so a day in 2040 yields null even though termDate
     * can produce 2040 terms.
     */
    public static String termNameOn(Date date) {
        List<Date> termDates;
        int index;
        // Default time zone, the same zone dateFormat used to build the table midnights.
        GregorianCalendar gc=new GregorianCalendar();
        gc.setTime(date);
        // Truncating to midnight makes this Date equal to the stored table value for the same day.
        // Without it any time other than 00:00:00.000 would miss.
        gc.set(GregorianCalendar.HOUR_OF_DAY, 0);
        gc.set(GregorianCalendar.MINUTE, 0);
        gc.set(GregorianCalendar.SECOND, 0);
        gc.set(GregorianCalendar.MILLISECOND, 0);

        // null covers both outcomes: no term on that day, and no table for that year.
        String name=null;
        // Truncation keeps the calendar day, so this is the year of the original date.
        termDates = termDatesByYear.get(gc.get(Calendar.YEAR));
        // Years outside the table skip the search entirely.
        if (termDates != null) {
            // indexOf uses Date.equals, which compares millisecond values. The position found is
            // also the term index because each list follows termNames order. Example: 2024-02-04
            // 10:30 truncates to 2024-02-04 00:00, which is found at index 2 and gives 立春.
            index=termDates.indexOf(gc.getTime());
            // -1 means the day holds no term, so name stays null.
            if (index != -1) {
                name = termNames[index];
            }
        }
        return name;
    }

    /**
     * Get pre-term and post-term dates near to <b>date</b>, days before/after are the days part.
     */
    public static TimestampedText[] nearestTerms(Date date) {
        // gc becomes the reference day's midnight once truncated, and gct is reused for each
        // term's midnight. The result is {before, after}: element 0 is the latest term strictly
        // before the reference midnight, element 1 the earliest term at or after it, each with a
        // whole-day distance.
        GregorianCalendar gc=new GregorianCalendar();
        GregorianCalendar gct=new GregorianCalendar();
        gc.setTime(date);
        // The year is read before truncation, which is harmless because truncation keeps the day.
        // Loading year-1 to year+1 provides candidates on both sides when date is close to New
        // Year.
        Map<Date,String> terms=termsAroundYear(gc.get(Calendar.YEAR));

        TimestampedText termAfter=new TimestampedText();
        TimestampedText termBefore=new TimestampedText();
        Iterator<Map.Entry<Date,String>> iterator=terms.entrySet().iterator();
        // Sentinels. The first non-negative gap is always ≤ Long.MAX_VALUE and the first negative
        // gap always ≥ Long.MIN_VALUE, so the first candidate on each side is always accepted.
        long smallestPost=Long.MAX_VALUE;
        long smallestPre=Long.MIN_VALUE;
        long gap;

        // Sets and truncates in the default zone, as termNameOn does, so gc.getTime() below is the
        // reference midnight.
        gc.setTime(date);
        gc.set(GregorianCalendar.HOUR_OF_DAY, 0);
        gc.set(GregorianCalendar.MINUTE, 0);
        gc.set(GregorianCalendar.SECOND, 0);
        gc.set(GregorianCalendar.MILLISECOND, 0);

        // Visits every entry, normally 72, with no early exit; the result comes from the gap
        // comparisons and not from the map's order.
        while(iterator.hasNext()) {
            Map.Entry<Date,String> entry=iterator.next();

            // The term's own midnight is used for the reported day count, while the gap below
            // uses the term's untruncated instant. Table dates are already at midnight; estimated
            // dates are not.
            gct.setTime(entry.getKey());
            gct.set(GregorianCalendar.HOUR_OF_DAY, 0);
            gct.set(GregorianCalendar.MINUTE, 0);
            gct.set(GregorianCalendar.SECOND, 0);
            gct.set(GregorianCalendar.MILLISECOND, 0);

            // Gap in milliseconds from the reference midnight to the term. 0 means the term
            // falls on the reference day itself, and it then counts as the following term.
            gap=entry.getKey().getTime()-gc.getTime().getTime();

            // Keeps the smallest non-negative gap. Example with reference day 2020-02-01: 立春 on
            // 2020-02-04 gives gap 259,200,000 ms and days 3, and every later term has a larger
            // gap, so none replaces it.
            if(gap >=0 && gap<=smallestPost) {
                termAfter.text=entry.getValue();
                // 1000*3600*24 is 86,400,000, which fits in an int. The long numerator makes the
                // division long, truncating toward zero. For an estimated term the count comes
                // from the truncated gct, so a term at 02:05 on the reference day has a gap above
                // 0 but days 0.
                termAfter.days=(gct.getTime().getTime()-gc.getTime().getTime())/(1000*3600*24);
                smallestPost=gap;
            } else if(gap<0 && gap>=smallestPre) {
                termBefore.text=entry.getValue();
                // Subtraction is reversed relative to the branch above, so the count is positive
                // for a term before the reference day.
                termBefore.days=(gc.getTime().getTime()-gct.getTime().getTime())/(1000*3600*24);
                smallestPre=gap;
            }
        }

        // The before term comes first, the reverse of the branch order in the loop.
        return new TimestampedText[]{termBefore, termAfter};
    }

    /**
     * Date of term termIndex (0 to 23, in termNames order) for the given year. Table years give
     * the stored date at local midnight; other years give an estimate that carries a time of day.
     */
    public static Date termDate(int year, int termIndex) {
        // termIndex outside 0 to 23 throws on either path, from the list's get or from the
        // minuteOffsets access. Years 2014 to 2036 take the table.
        List<Date> termDates;
        termDates=termDatesByYear.get(year);
        // null only for years never put in the map.
        if(termDates==null) {
            // outside the table: estimate from the mean tropical year and the term's minute offset
            long baseTime=utcMillis(1900, 0, 6, 2, 5, 0);
            // 31556925974 ms is about 365.2422 days. year-1900 is an int, but multiplying by a
            // long literal keeps the product in long, so 2040 gives 140 × 31556925974 =
            // 4,417,969,636,360 ms. Years before 1900 give negative offsets, placing their terms
            // before the base.
            long yearMs=(year-1900)*31556925974L;
            // The 60000L literal keeps the multiplication in long. For termIndex 23, 504758
            // minutes adds 30,285,480,000 ms.
            long diffBase=yearMs+minuteOffsets[termIndex]*60000L;
            // Unlike table entries, the result carries a UTC time of day. nearestTerms copes with
            // both kinds by truncating to midnight for its day counts.
            return new Date(baseTime+diffBase);
        } else {
            // Returns the list's own Date instance, so a caller that calls setTime on it changes
            // the table for every later lookup.
            return termDates.get(termIndex);
        }
    }

    /**
     * One year's 24 terms in termNames order. For example, termsForYear(2024) starts with
     * 2024-01-06 mapped to 小寒 and ends with 2024-12-21 mapped to 冬至, both local midnights.
     * termsForYear(2040) gives estimated instants instead. Keys are Dates, so two equal dates
     * would collapse into one entry.
     */
    public static Map<Date,String> termsForYear(int year) {
        Map<Date,String> map=new LinkedHashMap<>();
        for(int i=0;i < termNames.length;++i) {
            // termDate makes the table-or-estimate choice for each i. For an estimated year, each
            // of the 24 calls recomputes the base through utcMillis.
            map.put(termDate(year, i), termNames[i]);
        }
        // A new map on every call, so changing the map leaves the table lists as they were. For
        // table years, though, the keys are the lists' own Date instances.
        return map;
    }
}
