package cn.ixbetec.fire.utils;

import android.os.AsyncTask;
import android.util.Log;

import cn.ixbetec.fire.events.VoiceChangeComplete;

import de.greenrobot.event.EventBus;

import net.surina.soundtouch.SoundTouch;

/**
 * Changes the pitch of one audio file into a new file on a background task; completion is
 * announced with a VoiceChangeComplete event.
 */
public class SoundTouchUtil {// 音频

    private String inFilePath = "";
    private String outFilePath = "";

    public SoundTouchUtil(String inFilePath, String outFilePath) {
        this.inFilePath = inFilePath;
        this.outFilePath = outFilePath;
    }

    public void start() {
        try {
            ProcessTask task = new ProcessTask();

            // collect operation parameters
            ProcessTask.Parameters params = task.new Parameters();
            params.inFileName = inFilePath;
            params.outFileName = outFilePath;

            // Convert the tempo from "percent" -> scale
            params.tempo = 0.01f * 100f;
            // Raises the pitch by 8 semitones.
            params.pitch  = 8f;

            // run processing task
            task.execute(params);

        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    /**
     * Asynchronous task for processing the given sound file using
     * SoundTouch processor.
     */
    public class ProcessTask extends AsyncTask<ProcessTask.Parameters, Integer, Long> {
        /**
         * Operation parameters
         */
        public final class Parameters {
            String inFileName;
            String outFileName;
            float tempo;
            float pitch;
        }

        /**
         * Changes tempo and pitch of the sound file using SoundTouch processor.
         *
         * @param params operation parameters
         * @return 0 on success, -1 on failure
         */
        public final long doSoundTouchProcessing(Parameters params) {
            SoundTouch st = new SoundTouch();
            st.setTempo(params.tempo);
            st.setPitchSemiTones(params.pitch);
            Log.i("SoundTouch", "process file " + params.inFileName);

            // Process the sound file
            int res = st.processFile(params.inFileName, params.outFileName);
            // On failure no event is posted and no file is written; ExposureDetailActivity then
            // uploads the original recording.
            if (res != 0) {
                Log.e("SoundTouch", "process failed: " + SoundTouch.getErrorString());
                return -1l;
            }
            // Posted only when processFile returns 0, and from the background thread, so
            // subscribers that touch views must ask for main-thread delivery.
            EventBus.getDefault().post(new VoiceChangeComplete());
            return 0l;
        }


        @Override
        public Long doInBackground(Parameters... aparams) {
            // Only the first Parameters is processed, and an empty call throws.
            return doSoundTouchProcessing(aparams[0]);
        }


    }

}
