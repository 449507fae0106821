package pl.edu.agh.alvisc.grammar.debug;

import org.antlr.runtime.CommonTokenStream;
import org.antlr.runtime.TokenSource;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Token stream that logs every token the parser consumes, prefixed with the stream's name.
 */
public class LoggerCommonTokenStream extends CommonTokenStream {

	private static final Logger LOGGER = LoggerFactory.getLogger(LoggerCommonTokenStream.class);

	private final String prefix;

	public LoggerCommonTokenStream(String prefix, TokenSource source) {
		super(source);
		this.prefix = prefix;
	}

	@Override
	public void consume() {
		LOGGER.info("{} {}", prefix, LT(1));
		super.consume();
	}
}
