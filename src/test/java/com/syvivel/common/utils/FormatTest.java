/*
 * Pins formatting rules for DateUtil, ByteUtils and StrUtils.format with fixed inputs. The
 * time-zone test swaps the JVM default zone, and tearDown restores it.
 */
package com.syvivel.common.utils;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

import java.util.TimeZone;

/** Time (DateUtil), text (StrUtils.format) and byte (ByteUtils) formatting. */
public class FormatTest {

    /**
     * The default zone is JVM-wide, so it is saved here for tearDown; without that, the swap would
     * leak into later tests.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void durationsIgnoreTheTimeZoneAndDatesUseIt() {
        // India is UTC+5:30, so a duration read as a local time would shift its minutes.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        // 61500 ms is 1 min 1.5 s, so "01:01.500"; 3723000 ms is 1 h 2 min 3 s.
        assertEquals("01:01.500", DateUtil.long2String(61500, "mm:ss.SSS"));
        assertEquals("01:02:03", DateUtil.long2String(3723000, "HH:mm:ss"));
        // Instant 0 is 05:30 in a UTC+5:30 zone, so a date pattern shows hour 05, and parsing that
        // local time gives 0 again.
        assertEquals("1970-01-01-05", DateUtil.long2String(0, "yyyy-MM-dd-HH"));
        assertEquals(0, DateUtil.string2Date("1970-01-01 05:30", "yyyy-MM-dd HH:mm").getTime());
    }

    @Test
    public void durationsInMinutesAndSeconds() {
        // 3725000 ms is 62 min 5 s; minutes do not roll over into hours here.
        assertEquals("62:05", DateUtil.int2mmss(3725000));
        // The span is 59999 ms, shown as 00:59, so partial seconds are dropped; a full hour
        // switches to the HH:mm:ss form.
        assertEquals("00:59", DateUtil.getTimeNameByLong(1, 60000));
        assertEquals("01:00:00", DateUtil.getTimeNameByLong(0, 3600000));
        assertEquals("07", DateUtil.int2Str2(7));
    }

    @Test
    public void longBytesAreEachCallsOwn() {
        byte[] one = ByteUtils.longToBytes(1);
        // Both arrays exist before either is decoded, so a buffer shared between calls would turn
        // the first into 2.
        byte[] two = ByteUtils.longToBytes(2);
        assertEquals(1, ByteUtils.bytesToLong(one));
        assertEquals(2, ByteUtils.bytesToLong(two));
    }

    @Test
    public void formatFillsPlaceholdersInOrder() {
        assertEquals("剩余3首，当前进度：12.5%", StrUtils.format("剩余{}首，当前进度：{}%", 3, 12.5));
        // A null argument prints as "null", and a placeholder left without an argument stays as
        // "{}".
        assertEquals("a-null-{}", StrUtils.format("{}-{}-{}", "a", null));
        // Arguments beyond the placeholders are ignored.
        assertEquals("x", StrUtils.format("x", 1, 2));
    }
}
