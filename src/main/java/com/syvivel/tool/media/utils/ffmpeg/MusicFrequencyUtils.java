package com.syvivel.tool.media.utils.ffmpeg;

import com.syvivel.common.utils.ALog;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;

import org.jtransforms.fft.DoubleFFT_1D;

/**
 * 音频的频率
 */
public class MusicFrequencyUtils {

    /**
     * 探测音频的频率，最大值，最小值
     */
    public static void detectFrequency(String audioFilePath, int sampleRate) {
        short[] pcmData = loadPCMDataFromFile(audioFilePath);

        double[] fft = performFFT(pcmData);

        // The array holds 2N doubles, so this equals the sample count N; 48000 samples at 48000 Hz
        // give 1 Hz per step.
        int numFrequencies = fft.length / 2;
        double frequencyResolution = (double) sampleRate / numFrequencies;

        int minFrequencyIndex = 0;
        // Finds the first non-zero bin (real part at 2k, imaginary part at 2k + 1), scanning up
        // from the start; a silent file stops at the last bin.
        while (minFrequencyIndex < numFrequencies / 2 && fft[2 * minFrequencyIndex] == 0 && fft[2 * minFrequencyIndex + 1] == 0) {
            minFrequencyIndex++;
        }

        int maxFrequencyIndex = numFrequencies / 2;
        // Finds the last non-zero bin, scanning down from numFrequencies / 2: the bins above it
        // mirror the ones below for real input.
        while (maxFrequencyIndex > 0 && fft[2 * maxFrequencyIndex] == 0 && fft[2 * maxFrequencyIndex + 1] == 0) {
            maxFrequencyIndex--;
        }

        // An index turns into hertz by the step size, e.g. index 10 at 1 Hz per step is 10 Hz.
        double minFrequency = minFrequencyIndex * frequencyResolution;
        double maxFrequency = maxFrequencyIndex * frequencyResolution;

        ALog.e("Minimum Frequency: " + minFrequency + " Hz");
        ALog.e("Maximum Frequency: " + maxFrequency + " Hz");
    }

    private static short[] loadPCMDataFromFile(String filePath) {
        try {
            FileInputStream fis = new FileInputStream(filePath);
            DataInputStream dis = new DataInputStream(fis);

            // Every two bytes become one little-endian sample, so the file must be raw 16-bit PCM
            // with no header; an odd trailing byte is dropped, e.g. 96001 bytes give 48000 samples.
            int bufferSize = (int) (fis.getChannel().size() / 2);
            short[] pcmData = new short[bufferSize];

            for (int i = 0; i < bufferSize; i++) {
                pcmData[i] = Short.reverseBytes(dis.readShort());
            }

            dis.close();
            fis.close();

            return pcmData;
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Returns null when the file cannot be opened or read.
        return null;
    }

    private static double[] performFFT(short[] data) {
        int N = data.length;
        // JTransforms expects interleaved real and imaginary pairs, so N samples need 2N doubles
        // with every imaginary slot left at zero; 4 samples make 8 doubles.
        double[] complexData = new double[N * 2];
        for (int i = 0; i < N; i++) {
            complexData[2 * i] = data[i];
            complexData[2 * i + 1] = 0;
        }

        DoubleFFT_1D fft = new DoubleFFT_1D(N);
        fft.complexForward(complexData);

        return complexData;
    }
}
