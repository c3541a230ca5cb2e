/*
 * A 200 ms busy spin makes sure CPU time is measured since construction. The test then checks the
 * CPU and heap fractions.
 */
package com.cloud.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ResourceUsageTest {

    @Test
    public void cpuAndHeapUsageAreFractions() {
        ResourceUsage usage = new ResourceUsage();
        long end = System.currentTimeMillis() + 200;
        long spins = 0;
        while (System.currentTimeMillis() < end) spins++;
        double cpu = usage.getCpuUsage();
        // The upper bound allows 5% above 1 for measurement skew.
        assertTrue("cpu " + cpu + " after " + spins + " spins", cpu > 0 && cpu <= 1.05);

        long used = usage.getUsedMemory();
        long total = usage.getTotalMemory();
        assertTrue(used > 0 && used <= total);
        // Heap use can change between calls, hence the 0.05 tolerance.
        assertEquals((double) used / total, usage.getMemUsage(), 0.05);
    }
}
