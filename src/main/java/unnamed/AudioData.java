package unnamed;

/**
 * One waveform capture of the Visualizer.
 */
public class AudioData {
    /**
     * The capture bytes as given, without a copy.
     */
    public byte[] bytes;

    public AudioData(byte[] bytes) {
        this.bytes = bytes;
    }
}
