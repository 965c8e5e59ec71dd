package unnamed;

/**
 * One FFT capture of the Visualizer: real and imaginary parts in turn.
 */
public class FftData {
    /**
     * The capture bytes as given; renderers read them in place.
     */
    public byte[] bytes;

    public FftData(byte[] bytes) {
        this.bytes = bytes;
    }
}
