/*
 * Plays an audio resource from the classpath without blocking the caller. start records the path
 * and queues play on a single background thread, so sounds play one after another in submission
 * order instead of overlapping. play streams the audio in 512 KB chunks to a SourceDataLine, waits
 * for it to drain, and releases the line and the stream. Errors are logged and that sound is
 * skipped.
 */
package fr.pelsator.sm.client.common;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.UnsupportedAudioFileException;

/**
 * SimpleAudioPlayer
 *
 */
public final class SimpleAudioPlayer {

    /**
     * Upper bound on the bytes read from the stream and written to the line per loop iteration.
     */
    private static final int    EXTERNAL_BUFFER_SIZE    = 524288; // 512 KB

    private static String       strFilename;
    /**
     * A single worker thread serialises playback: a sound submitted while another plays waits in
     * the queue.
     */
    private static ExecutorService executor = Executors.newSingleThreadExecutor();

    private SimpleAudioPlayer() {
        throw new IllegalStateException("Utility class");
    }

    public static void start(String sPath) {
        strFilename = sPath;
        executor.submit(() -> play(sPath));
    }

    private static void play(String filename) {
        AudioInputStream audioInputStream = null;
        SourceDataLine line = null;

        try {
            // The audio format reported by the stream decides the line requested from the mixer.
            audioInputStream = AudioSystem.getAudioInputStream(SimpleAudioPlayer.class.getResource(filename));
            AudioFormat audioFormat = audioInputStream.getFormat();
            DataLine.Info info = new DataLine.Info(SourceDataLine.class, audioFormat);
            line = (SourceDataLine) AudioSystem.getLine(info);
            line.open(audioFormat);
            line.start();
            // Lecture des données depuis audioInputStream et passage dans la ligne source.
            int nBytesRead = 0;
            byte[] abData = new byte[EXTERNAL_BUFFER_SIZE];
            // read returns -1 at end of stream, which ends the loop. Only the bytes actually read
            // are written, so a short final chunk is not padded with stale data.
            while (nBytesRead != -1) {
                try {
                    nBytesRead = audioInputStream.read(abData, 0, abData.length);
                }
                catch (IOException e) {
                    GlobalVarApp.getLogger().error("Sound", e);
                }
                if (nBytesRead >= 0) {
                    line.write(abData, 0, nBytesRead);
                }
            }
            // vidage des données non lues et fermeture de la ligne
            line.drain();
            line.close();
            audioInputStream.close();
        } catch (final LineUnavailableException | UnsupportedAudioFileException | IOException e) {
            GlobalVarApp.getLogger().error("Sound", e);
        } finally {
            // Releases the line and the stream on paths where an exception skipped the normal
            // close calls.
            if (line != null) {
                try {
                    line.close();
                } catch (Exception e) {
                    GlobalVarApp.getLogger().error("Sound", e);
                }
            }
            if (audioInputStream != null) {
                try {
                    audioInputStream.close();
                } catch (Exception e) {
                    GlobalVarApp.getLogger().error("Sound", e);
                }
            }
        }
    }
}
