/*
 * Reports process CPU usage since the previous sample, and JVM heap usage. Each getCpuUsage call
 * takes a new sample, so the constructor's sample bounds the first interval.
 */
package com.cloud.util;

import com.sun.management.OperatingSystemMXBean;

import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;

public class ResourceUsage {

    private final OperatingSystemMXBean oBean;
    private final RuntimeMXBean rBean;
    private int availableProcessors;
    private long preUptime;
    private long preProcessCpuTime;

    public ResourceUsage() {
        oBean = (OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
        rBean = ManagementFactory.getRuntimeMXBean();
        updateCpu();
    }

    private void updateCpu() {
        availableProcessors = oBean.getAvailableProcessors();
        preUptime = rBean.getUptime();
        preProcessCpuTime = oBean.getProcessCpuTime();
    }

    public double getCpuUsage() {
        long elapsedCpu = oBean.getProcessCpuTime() - preProcessCpuTime;
        long elapsedTime = rBean.getUptime() - preUptime;
        // CPU time is in nanoseconds and uptime in milliseconds, hence the factor; with 2
        // processors, 1000 ms elapsed and 1e9 ns of CPU the result is 0.5. Two calls in the same
        // millisecond divide by zero, giving NaN or Infinity.
        double usage = elapsedCpu / (elapsedTime * 1000000.0 * availableProcessors);
        updateCpu();
        return usage;
    }

    public long getTotalMemory() {
        return Runtime.getRuntime().totalMemory();
    }

    public long getUsedMemory() {
        return Runtime.getRuntime().totalMemory() -
                Runtime.getRuntime().freeMemory();
    }

    public double getMemUsage() {
        // Relative to the heap currently allocated, not the maximum heap.
        return (double) getUsedMemory() / getTotalMemory();
    }
}
