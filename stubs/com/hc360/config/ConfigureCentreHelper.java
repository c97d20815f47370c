package com.hc360.config;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the configuration centre client (an outside server, replaced here).
 * A file of a project is read from &lt;configcentre.dir&gt;/&lt;project&gt;/&lt;file&gt; when the system
 * property configcentre.dir is set and that file exists, else from the class path resource
 * &lt;project&gt;/&lt;file&gt;. Watched files are read again every second; a change is told to the listener.
 */
public class ConfigureCentreHelper {

	private static final List<Watch> watches = new CopyOnWriteArrayList<Watch>();

	private static final Timer timer = new Timer("configcentre-watch", true);

	static {
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				for (Watch watch : watches) {
					watch.check();
				}
			}
		}, 1000, 1000);
	}

	public static byte[] downloadConfig(String projectName, String fileName) throws IOException {
		String dir = System.getProperty("configcentre.dir");
		if (dir != null) {
			File file = new File(new File(dir, projectName), fileName);
			if (file.isFile()) {
				return Files.readAllBytes(file.toPath());
			}
		}
		InputStream in = ConfigureCentreHelper.class.getClassLoader().getResourceAsStream(projectName + "/" + fileName);
		if (in == null) {
			throw new FileNotFoundException(projectName + "/" + fileName);
		}
		try {
			return in.readAllBytes();
		} finally {
			in.close();
		}
	}

	public static void addListener(String projectName, String fileName, ConfigureCentreNotify notify) {
		watches.add(new Watch(projectName, fileName, notify));
	}

	private static class Watch {
		private final String projectName;
		private final String fileName;
		private final ConfigureCentreNotify notify;
		private byte[] last;

		Watch(String projectName, String fileName, ConfigureCentreNotify notify) {
			this.projectName = projectName;
			this.fileName = fileName;
			this.notify = notify;
			this.last = read();
		}

		private byte[] read() {
			try {
				return downloadConfig(projectName, fileName);
			} catch (IOException e) {
				return null;
			}
		}

		void check() {
			byte[] now = read();
			if (!Arrays.equals(now, last)) {
				last = now;
				notify.notifyUpdate(projectName, fileName);
			}
		}
	}
}
