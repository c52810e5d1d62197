// Stand-in for net.surina.soundtouch.SoundTouch (a native library), written from this app's calls;
// not the real library. Pure Java: raises the pitch of a PCM WAV by resampling.
package net.surina.soundtouch;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 变调：PCM WAV按2^(半音/12)重采样（音调升高，时长随之变短；tempo不单独处理）
 * processFile成功返回0，否则不写文件、返回-1，getErrorString()给出原因
 */
public final class SoundTouch {

    private static volatile String errorString = "";

    private float tempo = 1.0f;
    private float pitchSemiTones = 0f;

    public void setTempo(float tempo) {
        // Stored but never read, so this call leaves speed unchanged, unlike SoundTouch, where
        // tempo sets playback speed independently of pitch.
        this.tempo = tempo;
    }

    public void setPitchSemiTones(float pitchSemiTones) {
        this.pitchSemiTones = pitchSemiTones;
    }

    public static String getErrorString() {
        return errorString;
    }

    public int processFile(String inputFile, String outputFile) {
        try {
            byte[] wav = readAll(inputFile);
            ByteBuffer in = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
            if (wav.length < 12 || in.getInt(0) != 0x46464952 || in.getInt(8) != 0x45564157) {
                return fail("not a RIFF/WAVE file: " + inputFile);
            }
            int channels = 0, rate = 0, bits = 0, dataPos = -1, dataLen = 0;
            int pos = 12;
            while (pos + 8 <= wav.length) {
                int id = in.getInt(pos);
                int len = in.getInt(pos + 4);
                if (len < 0) {
                    break;
                }
                if (id == 0x20746d66) { // "fmt "
                    if (in.getShort(pos + 8) != 1) {
                        return fail("not PCM: " + inputFile);
                    }
                    channels = in.getShort(pos + 10);
                    rate = in.getInt(pos + 12);
                    bits = in.getShort(pos + 22);
                } else if (id == 0x61746164) { // "data"
                    dataPos = pos + 8;
                    dataLen = Math.min(len, wav.length - dataPos);
                    break;
                }
                pos += 8 + len + (len & 1);
            }
            if (dataPos < 0 || channels <= 0 || (bits != 8 && bits != 16)) {
                return fail("unsupported WAV (need 8/16-bit PCM): " + inputFile);
            }
            int bytesPerSample = bits / 8;
            int frames = dataLen / (bytesPerSample * channels);
            // SoundTouch shifts pitch while keeping duration; here a setting of +12 semitones
            // gives ratio 2 and halves the frame count, so 44100 input frames become 22050.
            double ratio = Math.pow(2, pitchSemiTones / 12.0);
            int outFrames = (int) (frames / ratio);
            ByteBuffer out = ByteBuffer.allocate(44 + outFrames * channels * bytesPerSample)
                    .order(ByteOrder.LITTLE_ENDIAN);
            int outData = outFrames * channels * bytesPerSample;
            out.putInt(0x46464952).putInt(36 + outData).putInt(0x45564157)
                    .putInt(0x20746d66).putInt(16).putShort((short) 1).putShort((short) channels)
                    .putInt(rate).putInt(rate * channels * bytesPerSample)
                    .putShort((short) (channels * bytesPerSample)).putShort((short) bits)
                    .putInt(0x61746164).putInt(outData);
            for (int i = 0; i < outFrames; i++) {
                double src = i * ratio;
                int i0 = (int) src;
                int i1 = Math.min(i0 + 1, frames - 1);
                double frac = src - i0;
                for (int c = 0; c < channels; c++) {
                    double s = sample(in, dataPos, i0, c, channels, bits) * (1 - frac)
                            + sample(in, dataPos, i1, c, channels, bits) * frac;
                    if (bits == 16) {
                        out.putShort((short) Math.round(s));
                    } else {
                        out.put((byte) (Math.round(s) + 128));
                    }
                }
            }
            FileOutputStream fos = new FileOutputStream(outputFile);
            try {
                fos.write(out.array());
            } finally {
                fos.close();
            }
            return 0;
        } catch (IOException | RuntimeException e) {
            if (outputFile != null) {
                new File(outputFile).delete();
            }
            return fail(String.valueOf(e));
        }
    }

    private static double sample(ByteBuffer in, int dataPos, int frame, int c, int channels, int bits) {
        if (bits == 16) {
            return in.getShort(dataPos + (frame * channels + c) * 2);
        }
        return (in.get(dataPos + frame * channels + c) & 0xff) - 128;
    }

    private static byte[] readAll(String path) throws IOException {
        RandomAccessFile f = new RandomAccessFile(path, "r");
        try {
            byte[] b = new byte[(int) f.length()];
            f.readFully(b);
            return b;
        } finally {
            f.close();
        }
    }

    private static int fail(String message) {
        errorString = message;
        return -1;
    }
}
