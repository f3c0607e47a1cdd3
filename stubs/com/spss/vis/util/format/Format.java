// Stand-in for the SPSS value format: builds a date pattern from a format specification's show flags.
package com.spss.vis.util.format;

import com.spss.vis.specification.format.FormatSpecification;

import java.util.Locale;
import java.util.TimeZone;

public class Format {
    private final FormatSpecification spec;

    /** The locale, date base and time zone do not change the date pattern and are not kept. */
    public Format(FormatSpecification spec, Locale locale, DateBaseSynchronization dateBase, TimeZone zone) {
        this.spec = spec;
    }

    /** {@code yyyy-MM-dd} when days are shown, then {@code HH}, {@code mm}, {@code ss} as hours, minutes, seconds are. */
    public String getDatePattern() {
        StringBuilder time = new StringBuilder();
        if (Boolean.TRUE.equals(spec.getShowHour())) {
            time.append("HH");
        }
        if (Boolean.TRUE.equals(spec.getShowMinute())) {
            time.append(time.length() > 0 ? ":" : "").append("mm");
        }
        if (Boolean.TRUE.equals(spec.getShowSecond())) {
            time.append(time.length() > 0 ? ":" : "").append("ss");
        }
        String day = Boolean.TRUE.equals(spec.getShowDay()) ? "yyyy-MM-dd" : "";
        return (day + (day.isEmpty() || time.length() == 0 ? "" : " ") + time).trim();
    }
}
