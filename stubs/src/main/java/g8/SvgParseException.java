package g8;

/** Stand-in (see SvgParser): the markup could not be parsed. */
public class SvgParseException extends RuntimeException {
    public SvgParseException(Throwable cause) {
        super(cause);
    }
}
