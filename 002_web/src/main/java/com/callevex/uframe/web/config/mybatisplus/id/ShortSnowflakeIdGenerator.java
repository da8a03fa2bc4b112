/*
 * Generates 64-bit numeric IDs from three fields: seconds since an epoch, a worker id and a
 * sequence within each second. The constructor derives the worker id from the host address and
 * sets the epoch. nextId reads the second, then either advances the sequence, resets it for a new
 * second, or hands off to handleClockBackwards. In each case it updates lastSecond and packs the
 * fields through BitsAllocator. parseId splits an ID back into its fields for display.
 */
package com.callevex.uframe.web.config.mybatisplus.id;

import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.incrementer.IdentifierGenerator;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ShortSnowflakeIdGenerator implements IdentifierGenerator {
    private static final Logger log = LoggerFactory.getLogger(ShortSnowflakeIdGenerator.class);

    private static final String DEFAULT_EPOCH_STR = "2021-01-01";

    /**
     * The shifts in parseId depend on these widths, so the widths must match the ones this
     * allocator was built with.
     */
    protected BitsAllocator bitsAllocator;

    protected String epochStr;

    protected long epochSeconds;

    /**
     * 距基点时间位数
     */
    protected int timeBits = 28;

    /**
     * worker id 位数
     */
    protected int workerBits = 10;

    /**
     * 序列号位数
     */
    protected int seqBits = 13;

    /**
     * 工作进程ID
     */
    protected long workerId;

    /**
     * 秒内序列值
     */
    protected long sequence = 0L;

    /**
     * 上一次时间戳（秒）
     */
    protected long lastSecond = -1L;

    /**
     * The bit widths are read from the field initialisers, which run before this constructor body.
     */
    public ShortSnowflakeIdGenerator() {
        this.bitsAllocator = new BitsAllocator(timeBits, workerBits, seqBits);

        // 根据本机IP地址的最后两个字节计算workId
        InetAddress address;
        try {
            address = InetAddress.getLocalHost();
        } catch (UnknownHostException e) {
            throw new IllegalStateException("无法获得本机IP地址,请检查网络配置");
        }
        byte[] ipAddressByteArray = address.getAddress();
        workerId = ((ipAddressByteArray[ipAddressByteArray.length - 2] & 3) << 8) + (ipAddressByteArray[ipAddressByteArray.length - 1] & 0xFF);
        epochStr = DEFAULT_EPOCH_STR;
        epochSeconds = TimeUnit.MILLISECONDS.toSeconds(DateUtil.parseDate(DEFAULT_EPOCH_STR).getTime());
    }

    /**
     * 设置id开始日期
     *
     * @param datestr yyyy-mm-dd hh:mi:ss
     */
    public void setStartDate(String datestr) {
        // Changing the epoch after IDs have been issued moves the time field of later IDs against
        // earlier ones.
        epochStr = datestr;
        epochSeconds = TimeUnit.MILLISECONDS.toSeconds(DateUtil.parseDate(datestr).getTime());
    }

    /**
     * 时钟回拨步长
     */
    private static long stepSize = 1024;

    /**
     * 序号回退到0需要使用这个，当作下次循环中的sequence（保证在该时间内，最小的序号值）
     */
    private long basicSequence = 0L;

    /**
     * 根据雪花算法获得下一个雪花值
     */
    public synchronized long nextId() {
        //获取当前秒数
        long currentSecond = getCurrentSecond();
        //如果服务器时间有问题(时钟后退) 记录并处理
        if (currentSecond < lastSecond) {
            long refusedSeconds = lastSecond - currentSecond;
            log.error("发现时钟回拨,回拨秒数:{}", refusedSeconds);
            return handleClockBackwards(currentSecond);
        }
        if (currentSecond == lastSecond) {
            //如果当前时间戳等于上次生成的id的时间戳，说明还在同一秒内，
            // 那么就把序列号加1;
            // 通过'与'操作使 sequence 的值在 0~最大序列号 之间循环,
            // 溢出后恰好变成最小值0.
            sequence = sequence + 1 & bitsAllocator.getMaxSequence();
            //sequence等于0说明秒内序列已经增长到最大值-同一秒序列用完
            if (sequence == 0L) {
                //阻塞到下一秒,获得新的时间戳
                currentSecond = getNextSecond(lastSecond);
            }
        } else {
            // 新一秒内第一次生成雪花序列,则从0开始
            sequence = 0L;
        }
        //将当前时间戳保存为上次雪花序列生成时间戳
        lastSecond = currentSecond;
        //位移生成64雪花序列值
        return bitsAllocator.allocate(currentSecond - epochSeconds, workerId, sequence);
    }

    /**
     * Stays in lastSecond and jumps the sequence forward by stepSize rather than reading the
     * earlier clock. For example, a sequence of 5 becomes 1029.
     */
    private long handleClockBackwards(long currentSecond) {
        // 时间回退处理策略: 仍用上次的秒数, 不重发该秒已发出的序号
        // 1.序号自增,转为正序步长循环
        sequence += stepSize;
        // Once the sequence passes the maximum, this falls back to waiting for a second later than
        // lastSecond, so the reset to 0 cannot repeat a sequence already used in lastSecond.
        currentSecond = lastSecond;
        //序号溢出，进入新一轮
        if (sequence > bitsAllocator.getMaxSequence()) {
            //重置序号
            basicSequence = 0L;
            sequence = basicSequence;
            //重取时间戳
            currentSecond = getNextSecond(lastSecond);
        }
        //将当前时间戳保存为上次雪花序列生成时间戳
        lastSecond = currentSecond;
        //位移生成64雪花序列值
        return bitsAllocator.allocate(currentSecond - epochSeconds, workerId, sequence);
    }

    /**
     * id返回字符串类型
     *
     * @return string类型的雪花值
     */
    protected synchronized String nextIdStr() {
        // Locks the same monitor as nextId, so the string form gets the same exclusion.
        return String.valueOf(this.nextId());
    }

    /**
     * Parse snowflake id to string.
     *
     * @param id snowflake id
     * @return parsed snowflake as string
     */
    public String parseId(long id) {
        long totalBits = bitsAllocator.getTotalBits();
        long signBits = bitsAllocator.getSignBits();
        long timestampBits = bitsAllocator.getTimestampBits();
        long workerIdBits = bitsAllocator.getWorkerIdBits();
        long sequenceBits = bitsAllocator.getSequenceBits();

        // parse component
        long sequence = (id << (totalBits - sequenceBits)) >>> (totalBits - sequenceBits);
        // Shifting left removes the sign and time bits, and shifting right without sign extension
        // leaves just the worker bits.
        long workerId = (id << (timestampBits + signBits)) >>> (totalBits - workerIdBits);
        // Whatever remains above the worker and sequence bits is the offset in seconds; it is
        // added back to epochSeconds below.
        long deltaSeconds = id >>> (workerIdBits + sequenceBits);

        // format as string thatTime
        Date thatTime = new Date(TimeUnit.SECONDS.toMillis(epochSeconds + deltaSeconds));
        String thatTimeStr = DateUtil.formatDateTime(thatTime);

        // format as string
        return StrUtil.format("{id:{},timestamp:{},workerid:{},sequence:{}}", id, thatTimeStr, workerId, sequence);
    }


    /**
     * 获取新的时间戳
     *
     * @param lastTimestamp 上次雪花ID时间戳
     * @return 新的时间戳
     */
    private long getNextSecond(long lastTimestamp) {
        long timestamp = getCurrentSecond();
        // This loop spins with no sleep until the clock moves past lastTimestamp, so it keeps a
        // CPU busy while the lock is held.
        while (timestamp <= lastTimestamp) {
            timestamp = getCurrentSecond();
        }
        return timestamp;
    }

    /**
     * 获取当前秒级时间戳
     *
     * @return 时间戳
     */
    private long getCurrentSecond() {
        long currentSecond = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
        // 28 time bits hold roughly 8.5 years of seconds from the epoch; past the allocator's
        // limit, generation throws instead of letting the time field overflow.
        if (currentSecond - epochSeconds > bitsAllocator.getMaxDeltaSeconds()) {
            throw new RuntimeException("时间位数已经用尽,拒绝生成ID,当前:" + currentSecond);
        }
        return currentSecond;
    }


    @Override
    public synchronized Number nextId(Object entity) {
        // The entity is ignored; every entity type draws from the same counter.
        return nextId();
    }

    /**
     * Prints one generated ID and its parsed fields, as a manual check.
     */
    public static void main(String[] args) {
        ShortSnowflakeIdGenerator idGenerator = new ShortSnowflakeIdGenerator();
        Long id = idGenerator.nextId();
        System.out.println(id);
        System.out.println(idGenerator.parseId(id));
    }

}
