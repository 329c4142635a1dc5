/*
 * Stand-in for the Fortumo billing library's MpUtils, which is not served here: the status codes
 * a billing result carries, and the permission that status broadcasts are sent with.
 */
package mp;

import android.content.Context;

public final class MpUtils {
	public static final int MESSAGE_STATUS_NOT_SENT = 0;
	public static final int MESSAGE_STATUS_PENDING = 1;
	public static final int MESSAGE_STATUS_BILLED = 2;
	public static final int MESSAGE_STATUS_FAILED = 3;
	public static final int MESSAGE_STATUS_USE_ALTERNATIVE_METHOD = 4;

	static String broadcastPermission;

	private MpUtils() {
	}

	public static void enablePaymentBroadcast(Context context, String permission) {
		broadcastPermission = permission;
	}
}
