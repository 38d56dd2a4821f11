package com.telrevio.moldel;

import com.telrevio.sqlite.Column;
import com.telrevio.sqlite.Id;
import com.telrevio.sqlite.Table;

import java.io.Serializable;

/**
 * An app whose notifications are pushed to the band, keyed by its package name.
 */
@Table(name = "TB_PUSH_SOFT")
public class PushSoft implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * PACKAGENAME alone is the key, so two entries with the same package name are one app; the app
	 * name is the only other column.
	 */
	@Id
	@Column(name = "PACKAGENAME", type = "TEXT")
	private String packageName;
	@Column(name = "APPNAME", type = "TEXT")
	private String appName;

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}
}
