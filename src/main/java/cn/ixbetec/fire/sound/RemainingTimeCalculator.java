/*
 * Keeps a recording's bytes per second: setBitRate stores the bit rate divided by 8 (integer
 * division), and reset sets it back to zero.
 */
package cn.ixbetec.fire.sound;

/**
 * 记下录音码率（每秒字节数）
 */
public class RemainingTimeCalculator {

    private int mBytesPerSecond;

    public RemainingTimeCalculator() {
    }

    /**
     * 开始新录音前调用，清掉上次的码率
     */
    public void reset() {
        mBytesPerSecond = 0;
    }

    public void setBitRate(int bitRate) {
        mBytesPerSecond = bitRate / 8;
    }
}
