package g8;

/** Stand-in (see e_2): the markup could not be parsed. */
public class d_2 extends RuntimeException {
    public d_2(Throwable cause) {
        super(cause);
    }
}
