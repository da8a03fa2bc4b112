/*
 * Splits a 64-bit long into fixed-width fields for generated ids and packs values into them. The
 * widths are set at construction, and the limits and shifts derived from them are computed once.
 * The maxima are exposed so callers can keep their values in range before calling allocate.
 */
package com.callevex.uframe.web.config.mybatisplus.id;

/**
 * 64位ID的位分配：从高到低依次为未使用的符号位、时间差（秒）、worker id、秒内序列。
 * 例如 28/10/13 时，高13位恒为0，ID不超过51位。
 */
public class BitsAllocator {

    /**
     * long的总位数
     */
    public static final int TOTAL_BITS = 1 << 6;

    private final int signBits;
    private final int timestampBits;
    private final int workerIdBits;
    private final int sequenceBits;

    private final long maxDeltaSeconds;
    private final long maxSequence;

    private final int timestampShift;
    private final int workerIdShift;

    /**
     * The sign bits take whatever the three fields leave of 64 bits.
     */
    public BitsAllocator(int timestampBits, int workerIdBits, int sequenceBits) {
        this.timestampBits = timestampBits;
        this.workerIdBits = workerIdBits;
        this.sequenceBits = sequenceBits;
        this.signBits = TOTAL_BITS - timestampBits - workerIdBits - sequenceBits;

        // ~(-1L << n) is n low one-bits: 28 gives 268435455 and 13 gives 8191.
        this.maxDeltaSeconds = ~(-1L << timestampBits);
        this.maxSequence = ~(-1L << sequenceBits);

        // The timestamp sits above the worker id and sequence. With 10 and 13 bits it shifts by
        // 23, and the worker id shifts by 13.
        this.timestampShift = workerIdBits + sequenceBits;
        this.workerIdShift = sequenceBits;
    }

    /**
     * Packs the three fields into one id: delta seconds, then worker id, then sequence.
     */
    public long allocate(long deltaSeconds, long workerId, long sequence) {
        // Nothing is masked here: a value wider than its field spills into the next field, so
        // callers must stay within the maxima. Example with 28/10/13: (1, 1, 1) gives 8388608 |
        // 8192 | 1 = 8396801.
        return (deltaSeconds << timestampShift) | (workerId << workerIdShift) | sequence;
    }

    public int getTotalBits() {
        return TOTAL_BITS;
    }

    public int getSignBits() {
        return signBits;
    }

    public int getTimestampBits() {
        return timestampBits;
    }

    public int getWorkerIdBits() {
        return workerIdBits;
    }

    public int getSequenceBits() {
        return sequenceBits;
    }

    public long getMaxDeltaSeconds() {
        return maxDeltaSeconds;
    }

    public long getMaxSequence() {
        return maxSequence;
    }
}
