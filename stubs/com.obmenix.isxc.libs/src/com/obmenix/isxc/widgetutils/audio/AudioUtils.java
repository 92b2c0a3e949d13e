/*
 * Stand-in for the client widget library's AudioUtils: plays an event sound.
 * The built-in sounds are short tones synthesized from the sound's id; a
 * custom file is read and decoded with javax.sound.sampled.
 */
package com.obmenix.isxc.widgetutils.audio;

import java.io.File;
import java.io.IOException;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.UnsupportedAudioFileException;

import com.obmenix.isxc.logging.Logger;

public final class AudioUtils {

    private static final float RATE = 8000f;
    private static final int NOTE_SAMPLES = 960; // 120 ms a note

    private AudioUtils() {
    }

    /** Plays the built-in sound with this id: one short note a letter of the id, at most six. */
    public static void playAudioFile(String id) {
        int notes = Math.min(id.length(), 6);
        byte[] samples = new byte[notes * NOTE_SAMPLES];
        for (int n = 0; n < notes; n++) {
            double frequency = 220 * Math.pow(2, (id.charAt(n) % 24) / 12.0);
            for (int i = 0; i < NOTE_SAMPLES; i++) {
                double fade = 1 - (double) i / NOTE_SAMPLES;
                samples[n * NOTE_SAMPLES + i] = (byte) (100 * fade * Math.sin(2 * Math.PI * frequency * i / RATE));
            }
        }
        play(new AudioFormat(RATE, 8, 1, true, false), samples);
    }

    /** Reads and plays the sound file at the path (WAV, AIFF, AU). */
    public static void playCustomAudioFile(String path) {
        try (AudioInputStream in = AudioSystem.getAudioInputStream(new File(path))) {
            play(in.getFormat(), in.readAllBytes());
        } catch (UnsupportedAudioFileException | IOException e) {
            Logger.getInstance().logError("cannot read the sound file " + path, e); //$NON-NLS-1$
        }
    }

    private static void play(AudioFormat format, byte[] data) {
        try {
            Clip clip = AudioSystem.getClip();
            clip.addLineListener(event -> {
                if (LineEvent.Type.STOP.equals(event.getType())) {
                    clip.close();
                }
            });
            clip.open(format, data, 0, data.length);
            clip.start();
        } catch (LineUnavailableException | IllegalArgumentException e) {
            Logger.getInstance().logError("no sound device to play on", e); //$NON-NLS-1$
        }
    }
}
