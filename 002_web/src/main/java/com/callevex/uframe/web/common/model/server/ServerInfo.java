/*
 * Gathers host, CPU, memory, JVM and disk figures through OSHI and the JVM management beans into a
 * read-only snapshot. get() fills descriptive values that rarely change. current() fills usage
 * values and leaves the descriptive fields null. Both fill the memory total, the heap maximum and
 * the disks. Both also read hardware through one static SystemInfo. current() additionally shares
 * the previous CPU tick reading with every caller, so the CPU usage it reports spans the time
 * since the preceding current() call from any thread.
 */
package com.callevex.uframe.web.common.model.server;

import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.NumberUtil;

import java.lang.management.ManagementFactory;
import java.lang.management.MemoryUsage;
import java.lang.management.RuntimeMXBean;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import oshi.SystemInfo;
import oshi.hardware.CentralProcessor;
import oshi.hardware.GlobalMemory;
import oshi.software.os.OSFileStore;
import oshi.software.os.OperatingSystem;

/**
 * 服务器信息: get() 为基本信息, current() 为实时使用情况. 容量单位为字节, 使用率为百分比.
 */
public class ServerInfo {

    /**
     * Created once and reused by every call of both factory methods.
     */
    private static final SystemInfo SYSTEM_INFO = new SystemInfo();

    /**
     * 上一次读取的CPU时钟, current() 计算两次读取之间的CPU使用率
     */
    private static long[] prevCpuTicks;

    /**
     * 操作系统
     */
    private String osName;

    private String osArch;

    private String hostName;

    /**
     * CPU
     */
    private String cpuModel;

    private Integer cpuPhysicalCores;

    private Integer cpuLogicalCores;

    /**
     * A percentage with two decimals, e.g. 45.67, set only by current().
     */
    private Double cpuUsage;

    /**
     * 内存
     */
    private Long memTotal;

    private Long memUsed;

    private Double memUsage;

    /**
     * JVM
     */
    private String jvmName;

    private String jvmVersion;

    private String jvmVendor;

    private String javaHome;

    private String jvmStartTime;

    /**
     * Milliseconds since the JVM started.
     */
    private Long jvmUptime;

    private Long jvmHeapUsed;

    private Long jvmHeapMax;

    private Double jvmHeapUsage;

    /**
     * 磁盘
     */
    private List<DiskInfo> disks;

    /**
     * 服务器基本信息
     */
    public static ServerInfo get() {
        ServerInfo info = new ServerInfo();
        OperatingSystem os = SYSTEM_INFO.getOperatingSystem();
        info.osName = os.toString();
        info.osArch = System.getProperty("os.arch");
        info.hostName = os.getNetworkParams().getHostName();
        CentralProcessor cpu = SYSTEM_INFO.getHardware().getProcessor();
        info.cpuModel = cpu.getProcessorIdentifier().getName();
        info.cpuPhysicalCores = cpu.getPhysicalProcessorCount();
        info.cpuLogicalCores = cpu.getLogicalProcessorCount();
        info.memTotal = SYSTEM_INFO.getHardware().getMemory().getTotal();
        RuntimeMXBean runtime = ManagementFactory.getRuntimeMXBean();
        info.jvmName = runtime.getVmName();
        info.jvmVersion = System.getProperty("java.version");
        info.jvmVendor = runtime.getVmVendor();
        info.javaHome = System.getProperty("java.home");
        // Formatted as yyyy-MM-dd HH:mm:ss by hutool's formatDateTime.
        info.jvmStartTime = DateUtil.formatDateTime(new Date(runtime.getStartTime()));
        info.jvmHeapMax = heapMax(ManagementFactory.getMemoryMXBean().getHeapMemoryUsage());
        // false lists each disk with its total only and leaves used, free and usage null.
        info.disks = disks(false);
        return info;
    }

    /**
     * 服务器实时使用情况
     */
    public static ServerInfo current() {
        ServerInfo info = new ServerInfo();
        info.cpuUsage = cpuLoad();
        GlobalMemory memory = SYSTEM_INFO.getHardware().getMemory();
        info.memTotal = memory.getTotal();
        // Everything not available counts as used: 16 GB total with 6 GB available gives 10 GB
        // used and 62.5 percent.
        info.memUsed = memory.getTotal() - memory.getAvailable();
        info.memUsage = percent(info.memUsed, info.memTotal);
        MemoryUsage heap = ManagementFactory.getMemoryMXBean().getHeapMemoryUsage();
        info.jvmHeapUsed = heap.getUsed();
        info.jvmHeapMax = heapMax(heap);
        info.jvmHeapUsage = percent(info.jvmHeapUsed, info.jvmHeapMax);
        info.jvmUptime = ManagementFactory.getRuntimeMXBean().getUptime();
        info.disks = disks(true);
        return info;
    }

    /**
     * 堆内存上限, 未设上限时取已提交的大小
     */
    private static long heapMax(MemoryUsage heap) {
        // getMax returns -1 when no limit is defined, and then the committed size is reported,
        // e.g. max -1 with 512 MB committed gives 512 MB.
        return heap.getMax() > 0 ? heap.getMax() : heap.getCommitted();
    }

    /**
     * 自上一次读取以来的CPU使用率(首次为开机以来)
     */
    private static synchronized double cpuLoad() {
        CentralProcessor cpu = SYSTEM_INFO.getHardware().getProcessor();
        long[] ticks = cpu.getSystemCpuLoadTicks();
        // When no earlier reading exists, a zero array of matching length serves as the baseline.
        // OSHI returns the busy fraction between the two readings, from 0 to 1.
        double load = cpu.getSystemCpuLoadBetweenTicks(prevCpuTicks == null ? new long[ticks.length] : prevCpuTicks);
        // The new ticks are stored inside the synchronized method, so concurrent callers cannot
        // measure against the same baseline or overwrite each other's update.
        prevCpuTicks = ticks;
        // Converts the fraction to a percent with two decimals: 0.4567 becomes 45.67.
        return NumberUtil.round(load * 100, 2).doubleValue();
    }

    private static List<DiskInfo> disks(boolean usage) {
        List<DiskInfo> list = new ArrayList<>();
        // true asks OSHI for local file stores only.
        for (OSFileStore store : SYSTEM_INFO.getOperatingSystem().getFileSystem().getFileStores(true)) {
            // Stores reporting no capacity are skipped, so percent never receives a zero total
            // from a disk.
            if (store.getTotalSpace() <= 0) {
                continue;
            }
            DiskInfo disk = new DiskInfo();
            disk.name = store.getName();
            disk.mount = store.getMount();
            disk.type = store.getType();
            disk.total = store.getTotalSpace();
            if (usage) {
                disk.free = store.getUsableSpace();
                // Used means total minus usable space, e.g. 500 GB total with 120 GB usable gives
                // 380 GB used and 76.0 percent.
                disk.used = disk.total - disk.free;
                disk.usage = percent(disk.used, disk.total);
            }
            list.add(disk);
        }
        return list;
    }

    private static double percent(long part, long total) {
        // A zero or negative total gives 0 instead of a division. Otherwise the result is
        // part*100/total rounded to two places, e.g. 1 of 3 gives 33.33.
        return total <= 0 ? 0 : NumberUtil.round(part * 100.0 / total, 2).doubleValue();
    }

    public String getOsName() {
        return osName;
    }

    public String getOsArch() {
        return osArch;
    }

    public String getHostName() {
        return hostName;
    }

    public String getCpuModel() {
        return cpuModel;
    }

    public Integer getCpuPhysicalCores() {
        return cpuPhysicalCores;
    }

    public Integer getCpuLogicalCores() {
        return cpuLogicalCores;
    }

    public Double getCpuUsage() {
        return cpuUsage;
    }

    public Long getMemTotal() {
        return memTotal;
    }

    public Long getMemUsed() {
        return memUsed;
    }

    public Double getMemUsage() {
        return memUsage;
    }

    public String getJvmName() {
        return jvmName;
    }

    public String getJvmVersion() {
        return jvmVersion;
    }

    public String getJvmVendor() {
        return jvmVendor;
    }

    public String getJavaHome() {
        return javaHome;
    }

    public String getJvmStartTime() {
        return jvmStartTime;
    }

    public Long getJvmUptime() {
        return jvmUptime;
    }

    public Long getJvmHeapUsed() {
        return jvmHeapUsed;
    }

    public Long getJvmHeapMax() {
        return jvmHeapMax;
    }

    public Double getJvmHeapUsage() {
        return jvmHeapUsage;
    }

    public List<DiskInfo> getDisks() {
        return disks;
    }

    /**
     * 磁盘信息
     */
    public static class DiskInfo {

        private String name;

        private String mount;

        private String type;

        private Long total;

        private Long used;

        private Long free;

        private Double usage;

        public String getName() {
            return name;
        }

        public String getMount() {
            return mount;
        }

        public String getType() {
            return type;
        }

        public Long getTotal() {
            return total;
        }

        public Long getUsed() {
            return used;
        }

        public Long getFree() {
            return free;
        }

        public Double getUsage() {
            return usage;
        }
    }
}
