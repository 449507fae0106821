/*
 * Static helper that logs a failed clone at error level with the object's class name and the
 * exception.
 */
package pl.edu.agh.alvisc.logger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class Util {

	private static final Logger LOGGER = LoggerFactory.getLogger(Util.class);

	private Util() {
	}

	public static void logCloneFail(Object obj, CloneNotSupportedException ex) {
		LOGGER.error("Cannot clone object of " + obj.getClass().getName(), ex);
	}
}
