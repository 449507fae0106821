package pl.edu.agh.alvisc.grammar.debug;

import org.antlr.runtime.tree.CommonTreeNodeStream;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Tree node stream that logs every node the tree walker consumes, prefixed with the stream's name.
 */
public class LoggerCommonTreeNodeStream extends CommonTreeNodeStream {

	private static final Logger LOGGER = LoggerFactory.getLogger(LoggerCommonTreeNodeStream.class);

	private final String prefix;

	public LoggerCommonTreeNodeStream(String prefix, Object tree) {
		super(tree);
		this.prefix = prefix;
	}

	@Override
	public void consume() {
		LOGGER.info("{} {}", prefix, LT(1));
		super.consume();
	}
}
