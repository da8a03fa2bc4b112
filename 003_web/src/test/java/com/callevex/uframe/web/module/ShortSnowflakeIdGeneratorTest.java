/*
 * Tests an ID generator in two ways: one test parses what its main prints, and the other pushes
 * the generator's stored last second ahead mid-run and requires the IDs to stay unique and
 * ascending.
 */
package com.callevex.uframe.web.module;

import cn.hutool.core.date.DateUtil;

import com.callevex.uframe.web.config.mybatisplus.id.ShortSnowflakeIdGenerator;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import static org.assertj.core.api.Assertions.assertThat;

class ShortSnowflakeIdGeneratorTest {

    @Test
    void mainPrintsAnIdAndItsParse() {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true));
        // Truncated to a whole second because the printed timestamp has no milliseconds; for
        // example, 12345 ms becomes 12000.
        long before = System.currentTimeMillis() / 1000 * 1000;
        try {
            ShortSnowflakeIdGenerator.main(new String[0]);
        } finally {
            // Restored in finally so that a failing main still leaves later output on the real
            // console.
            System.setOut(out);
        }
        // \R splits on any line break, so both Windows and Unix endings work.
        String[] lines = buffer.toString().trim().split("\\R");
        assertThat(lines[1]).startsWith("{id:" + Long.parseLong(lines[0]) + ",timestamp:").endsWith(",sequence:0}");
        // Takes the text between "timestamp:" and the next comma.
        long stamp = DateUtil.parseDateTime(lines[1].replaceAll(".*timestamp:([^,]+),.*", "$1")).getTime();
        assertThat(stamp).isBetween(before, System.currentTimeMillis());
    }

    /** Moves the last second ahead, as if the clock then went back that far. */
    private static class BackClock extends ShortSnowflakeIdGenerator {
        void goBack(long seconds) {
            lastSecond += seconds;
        }
    }

    @Test
    void aClockThatGoesBackIssuesNoIdTwice() {
        BackClock generator = new BackClock();
        List<Long> ids = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            if (i == 3) {
                // After three IDs, lastSecond jumps three seconds past the real clock.
                generator.goBack(3);
            }
            ids.add(generator.nextId());
        }
        assertThat(ids).doesNotHaveDuplicates().isSorted();
    }
}
