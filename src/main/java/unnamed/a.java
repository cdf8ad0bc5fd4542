package unnamed;

/**
 * The UI toolkit: a Thinlet container.
 */

public class a extends thinlet.Thinlet {}
