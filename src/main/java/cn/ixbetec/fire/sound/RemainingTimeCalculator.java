package cn.ixbetec.fire.sound;

import android.os.Environment;
import android.os.StatFs;

/**
 * 按码率和存储空间估算还能录多少秒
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

    /**
     * 剩余空间还能录的秒数
     */
    public long timeRemaining() {
        if (mBytesPerSecond <= 0) {
            return 0;
        }
        return freeBytes() / mBytesPerSecond;
    }

    private long freeBytes() {
        StatFs fs = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
        return fs.getAvailableBlocksLong() * fs.getBlockSizeLong();
    }
}
