/*
 * Stand-in network route for the platform's servers: named by -Djava.protocol.handler.pkgs=platform, it sends
 * every https URL the app opens to the PlatformServer stand-in at http://127.0.0.1:<platform.server.port><path>.
 */
package platform.https;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

public class Handler extends URLStreamHandler {

	@Override
	protected URLConnection openConnection(URL url) throws IOException {
		int port = Integer.parseInt(System.getProperty("platform.server.port", "80"));
		return new URL("http", "127.0.0.1", port, url.getFile()).openConnection();
	}
}
