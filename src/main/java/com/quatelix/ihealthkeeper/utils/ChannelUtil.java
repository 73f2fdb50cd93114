/*
 * Finds the install channel name. It first returns the value cached by SharedPreUtil. If that is
 * empty, it scans the app's own package archive for an entry whose path contains the
 * META-INF/channel_ marker, falls back to a fixed default, and saves the result so later calls
 * skip the scan.
 */
package com.quatelix.ihealthkeeper.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 获取渠道号
 */
public class ChannelUtil {

	public static String getChannel(Context context) {
		ZipFile zipFile = null;
		String channel = SharedPreUtil.getChannel();
		if (TextUtils.isEmpty(channel)) {
			ApplicationInfo applicationInfo = context.getApplicationInfo();
			String appDir = applicationInfo.sourceDir;

			try {
				zipFile = new ZipFile(appDir);
				Enumeration<?> enumeration = zipFile.entries();

				while (enumeration.hasMoreElements()) {
					ZipEntry zipEntry = (ZipEntry)enumeration.nextElement();
					String fileName = zipEntry.getName();

					if (fileName.contains("META-INF/channel_")) {
						// The channel is the entry path with the marker removed, so an entry named
						// META-INF/channel_abc gives abc, and only the first match is used.
						channel = fileName.replace("META-INF/channel_", "");
						break;
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// Closing in finally releases the archive handle even when reading the entries
				// threw.
				if (zipFile != null) {

					try {
						zipFile.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

			}
			// This covers both no matching entry and an IOException during the scan.
			if (channel == null || channel.length() <= 0) {
				channel = "redstone";
			}
			SharedPreUtil.saveChannel(channel);
		}

		return channel;
	}
}
