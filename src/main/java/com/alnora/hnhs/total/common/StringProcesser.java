/*
 * Formats a byte count as a short size string with a B, KB or MB suffix, using 1024 as the step
 * between units and one decimal digit above bytes.
 */
package com.alnora.hnhs.total.common;

import java.text.DecimalFormat;

public class StringProcesser {
    /**
     * 处理并返回传输包大小（B / KB / MB）
     */
    public static String processByte(Long bytesize) {
        String sizeStringFinish = "";
        // Below 1024 the raw count is printed, e.g. 512 gives 512B; 1536 gives 1.5KB and 3145728
        // gives 3.0MB; a null Long fails when unboxed here.
        if (bytesize < 1024) {
            sizeStringFinish = bytesize + "B";
        } else {
            double sizeV = (double) bytesize / (double) 1024;
            DecimalFormat df = new DecimalFormat("0.0");
            if (sizeV < 1024) {
                sizeStringFinish = df.format(sizeV) + "KB";
            } else {
                sizeV = (double) bytesize / ((double) 1024 * (double) 1024);
                sizeStringFinish = df.format(sizeV) + "MB";
            }
        }

        return sizeStringFinish;
    }
}
