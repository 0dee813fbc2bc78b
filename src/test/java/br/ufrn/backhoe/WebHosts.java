package br.ufrn.backhoe;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

import standin.WebStandIn;

/**
 * Test helper: starts the web stand-in (standin.WebStandIn) once in the test JVM, on the data file
 * the tests give, with an empty pages folder under the working directory (target/). The ports
 * 443 and 8080 are held by one process at a time, so it waits while another process holds them.
 */
public class WebHosts {

	private static String started;

	/**
	 * @param dataFile
	 *            the stand-in's data file; every later call must name the same file
	 */
	public static synchronized void start(String dataFile) throws Exception {
		if (started != null) {
			if (!started.equals(dataFile)) throw new IllegalStateException("The web stand-in runs on " + started);
			return;
		}
		for (int wait = 0; !free(443) || !free(8080); wait++) {
			if (wait == 120) throw new IllegalStateException("Ports 443 and 8080 stay busy");
			Thread.sleep(5000);
		}
		File pages = new File("standin-pages");
		pages.mkdirs();
		WebStandIn.main(new String[] { pages.getPath(), dataFile });
		started = dataFile;
	}

	private static boolean free(int port) {
		try (ServerSocket socket = new ServerSocket(port, 1, InetAddress.getLoopbackAddress())) {
			return true;
		} catch (IOException e) {
			return false;
		}
	}
}
