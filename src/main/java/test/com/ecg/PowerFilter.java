package test.com.ecg;

/**
 * Mains (power line) filter setting of the ECG, stored by its code.
 */
public enum PowerFilter {
	NO(0);

	public int code;

	private PowerFilter(int code) {
		this.code = code;
	}

	/**
	 * The setting with this code; a code no setting has gives NO.
	 */
	public static PowerFilter fromCode(int code) {
		for (PowerFilter filter : values()) {
			if (filter.code == code) {
				return filter;
			}
		}
		return NO;
	}
}
