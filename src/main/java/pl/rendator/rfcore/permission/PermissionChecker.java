/*
 * Drives a chain of Android runtime permission requests and decodes the request codes that come
 * back. checkPermissions starts the chain and nextGroup picks groups by API level. requestGroup
 * asks only for missing permissions, through a rationale dialog when the platform suggests one.
 * checkGroup resumes after the group encoded in a returned code. Each code packs a requester id,
 * taken from the host's class name and kept in requesterKeys, with the group index. Overlay and
 * usage-stats access are only checked, never requested.
 */
package pl.rendator.rfcore.permission;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import pl.rendator.AppSettings;

@Singleton
public class PermissionChecker {

	/**
	 * The groups whose decoded request codes make isGrantedFor return true.
	 */
	private static final EnumSet<PermissionGroup> REQUIRED_GROUPS
			= EnumSet.of(
			PermissionGroup.OBLIGAGORY_ID,
			PermissionGroup.RECOMMENDED_ID,
			PermissionGroup.Q_RECOMMENDED_ID,
			PermissionGroup.R_RECOMMENDED_ID_1,
			PermissionGroup.R_RECOMMENDED_ID_2
	);

	/**
	 * A key's position is its requester id; keys are only ever added, so an id stays fixed for
	 * this checker's lifetime.
	 */
	private final List<String> requesterKeys = new ArrayList<>();

	@Inject public PermissionChecker() {}

	/**
	 * Named permission sets, each with a string resource id for its rationale message and an index
	 * equal to its declaration position.
	 */
	private enum PermissionGroup {

		/**
		 * Empty group that also means "no group": the start and end of the chain, and the result
		 * for an undecodable request code.
		 */
		UNKNOWN(new String[0]),
		OBLIGAGORY_ID(
			AppSettings.PERMISSION_RATIONALE,
			Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.ACCESS_COARSE_LOCATION,
			Manifest.permission.READ_PHONE_STATE,
			Manifest.permission.INTERNET
		),
		RECOMMENDED_ID(
			AppSettings.PERMISSION_RATIONALE,
			Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.ACCESS_COARSE_LOCATION,
			Manifest.permission.READ_PHONE_STATE,
			Manifest.permission.INTERNET
		),
		Q_RECOMMENDED_ID(
			AppSettings.PERMISSION_RATIONALE,
			Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.ACCESS_COARSE_LOCATION,
			Manifest.permission.READ_PHONE_STATE,
			Manifest.permission.INTERNET
		),
		R_RECOMMENDED_ID_1(
			AppSettings.PERMISSION_RATIONALE,
			Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.ACCESS_COARSE_LOCATION,
			Manifest.permission.READ_PHONE_STATE,
			Manifest.permission.INTERNET
		),
		/**
		 * The chain reaches this group only from R_RECOMMENDED_ID_1; it carries its own rationale
		 * text.
		 */
		R_RECOMMENDED_ID_2(
			AppSettings.FOLLOW_UP_PERMISSION_RATIONALE,
			Manifest.permission.ACCESS_BACKGROUND_LOCATION
		),
		STORAGE_ID(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
		INTERNET_ID(Manifest.permission.INTERNET),
		LOCATION_ID(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
		ALERT_ID(new String[0]),
		USAGE_ID(Manifest.permission.READ_PHONE_STATE);

		public final String[] permissions;
		/**
		 * Despite its name, this is passed to getString as the rationale message resource; numeric
		 * request codes use the index instead.
		 */
		public final int requestCode;
		private int index;

		/**
		 * Groups declared without a leading int get the default rationale message.
		 */
		PermissionGroup(String... permissions) {
			this(AppSettings.PERMISSION_RATIONALE, permissions);
		}

		PermissionGroup(int requestCode, String... permissions) {
			this.permissions = permissions;
			this.requestCode = requestCode;
		}

		/**
		 * Any index outside 0 to 10 yields UNKNOWN.
		 */
		public static PermissionGroup fromIndex(int index) {
			for(PermissionGroup group : values()) {
				if(group.index == index) {
					return group;
				}
			}
			return UNKNOWN;
		}

		static {
			// Runs after every constant exists and numbers them from 0 (UNKNOWN) to 10 (USAGE_ID)
			// in declaration order. Reordering or inserting constants therefore changes every
			// request code.
			int index = 0;
			for(PermissionGroup group : values()) {
				group.setIndex(index++);
			}
		}

		private void setIndex(int index) {
			this.index = index;
		}

		public int getIndex() {
			return index;
		}
	}

	// +----------------------------------- REQUEST IMPL -------------------------------------------

	private int requestCodeBase(int requesterId) {
		// Each requester gets a block of 11 codes, one per group, offset by 10: requester 0 uses
		// 10 to 20, requester 1 uses 21 to 31.
		return requesterId * PermissionGroup.values().length + 10;
	}

	private int requestCodeFor(int requesterId, PermissionGroup permissionGroup) {
		// Example: requester 1 asking for R_RECOMMENDED_ID_2 (index 5) gets 21 + 5 = 26.
		return requestCodeBase(requesterId) + permissionGroup.getIndex();
	}

	private int requesterId(Activity activity, Fragment fragment) {
		// When a fragment is present its own class decides the id, so a fragment and its activity
		// get different blocks.
		return fragment != null ? hostIdOf(fragment) : hostIdOf(activity);
	}

	private int hostIdOf(Object host) {
		// Keyed by simple class name, so two instances of one class share an id; a null host gets
		// its own null key.
		return registerRequester(host == null ? null : host.getClass().getSimpleName());
	}

	private int registerRequester(String key) {
		if(! requesterKeys.contains(key)) {
			requesterKeys.add(key);
		}
		return requesterKeys.indexOf(key);
	}

	private PermissionGroup nextGroup(PermissionGroup group) {
		// Below API 29 every call returns RECOMMENDED_ID, and on API 29 every call returns
		// Q_RECOMMENDED_ID, whatever the input. resolveGroup then ends those chains after one
		// group. From API 30 the chain runs UNKNOWN, R_RECOMMENDED_ID_1, R_RECOMMENDED_ID_2, then
		// UNKNOWN.
		if(Build.VERSION.SDK_INT < 29) {
			return PermissionGroup.RECOMMENDED_ID;
		} else if(Build.VERSION.SDK_INT < 30) {
				return PermissionGroup.Q_RECOMMENDED_ID;
		} else if(group == PermissionGroup.UNKNOWN) {
			return PermissionGroup.R_RECOMMENDED_ID_1;
		} else if(group == PermissionGroup.R_RECOMMENDED_ID_1) {
			return PermissionGroup.R_RECOMMENDED_ID_2;
		}
		return PermissionGroup.UNKNOWN;
	}

	private void requestGroup(Activity activity, Fragment fragment, PermissionGroup group) {
		List<String> missingPermissions = new ArrayList<>();
		boolean showRationale = false;
		for(String permission : group.permissions) {
			// collectMissing is evaluated first so it runs for every permission; the other order
			// would short-circuit and stop collecting after the first permission that needs a
			// rationale.
			showRationale = collectMissing(activity, fragment, missingPermissions, permission) || showRationale;
		}
		// When the whole group is granted, nothing is shown or requested.
		if(missingPermissions.size() > 0) {
			if(showRationale) {
				// The dialog needs an Activity, so a fragment's host activity is used; cancelling
				// only closes the dialog and sends no request.
				showRationale((fragment != null) ? fragment.getActivity() : activity, group.requestCode,
						(dialog, which) -> onRationaleConfirmed(activity, fragment, group, missingPermissions, dialog, which));
			} else {
				sendRequest(activity, fragment, group, missingPermissions);
			}
		}
	}

	private boolean collectMissing(Activity activity, Fragment fragment, List<String> missingPermissions,
			String permission) {
		if(hasPermission(activity, permission)) {
			return false;
		} else {
			missingPermissions.add(permission);
			return (fragment != null)
					? fragment.shouldShowRequestPermissionRationale(permission)
					: ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
		}
	}

	/**
	 * Ignores the dialog and button arguments and sends the request that was prepared before the
	 * dialog opened.
	 */
	private void onRationaleConfirmed(Activity activity, Fragment fragment,
			PermissionGroup group, List missingPermissions, DialogInterface dialog, int which) {
		sendRequest(activity, fragment, group, missingPermissions);
	}

	private void sendRequest(Activity activity, Fragment fragment, PermissionGroup group, List<String> missingPermissions) {
		// The code encodes both host and group, so checkGroup and isGrantedFor can decode them
		// from the permission result.
		int requestCode = requestCodeFor(requesterId(activity, fragment), group);
		String[] permissionArray = missingPermissions.toArray(new String[missingPermissions.size()]);
		if(fragment != null) {
			fragment.requestPermissions(permissionArray, requestCode);
		} else {
			ActivityCompat.requestPermissions(activity, permissionArray, requestCode);
		}
	}

	// +------------------------------ PERMISSION CHECKER --------------------------------------------

	private boolean requestIfMissing(Activity activity, PermissionGroup currentGroup) {
		// Walks the chain to the first group with a missing permission, requests it and returns
		// true. At the end of the chain it returns whether any obligatory permission is still
		// missing. A group with no permissions never counts as missing and is passed over.
		PermissionGroup nextGroup = resolveGroup(currentGroup);
		// UNKNOWN here means the chain is finished.
		if(nextGroup == PermissionGroup.UNKNOWN) {
			return lacksPermissions(activity, PermissionGroup.OBLIGAGORY_ID);
		} else if(! lacksPermissions(activity, nextGroup)) {
			// Recursion stays shallow because no chain holds more than two groups before UNKNOWN.
			return requestIfMissing(activity, nextGroup);
		} else {
			// The fragment is null, so the activity is both the requester and the caller.
			// Returning true means a system prompt is pending; the chain resumes when checkGroup
			// gets its code.
			requestGroup(activity, null, nextGroup);
			return true;
		}
	}

	private boolean hasPermission(Context context, String permission) {
		// A null context or permission counts as not granted.
		return (context != null) && (permission != null) && (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED);
	}

	private boolean lacksPermissions(Context context, PermissionGroup group) {
		// An empty group, such as UNKNOWN or ALERT_ID, never lacks anything.
		for(String permission : group.permissions) {
			if(! hasPermission(context, permission)) return true;
		}
		return false;
	}

	private boolean matchesGroup(Object instance, PermissionGroup group, int requestCode) {
		// The code is decoded against the instance's own block, so a code from another requester
		// never matches.
		return groupAt(instance, requestCode) == group;
	}

	private void showRationale(Activity activity, int requestCode, DialogInterface.OnClickListener listener) {
		AlertDialog.Builder builder = buildRationale(activity, requestCode, listener);
		builder.setNegativeButton(android.R.string.cancel, null);
		builder.create().show();
	}

	private AlertDialog.Builder buildRationale(Activity activity, int requestCode, DialogInterface.OnClickListener listener) {
		// The group's requestCode field is the message's string resource id.
		return new AlertDialog.Builder(activity).setMessage(activity.getString(requestCode)).
				setPositiveButton(android.R.string.ok, listener);
	}

	private PermissionGroup groupAt(Object instance, int requestCode) {
		PermissionGroup rc = PermissionGroup.UNKNOWN;
		// Looking up the id also registers the instance's class if it is new.
		int requesterId = hostIdOf(instance);
		// For requester 1, codes 21 to 31 decode: 26 gives index 5, which is R_RECOMMENDED_ID_2.
		// Code 32 falls in requester 2's block and yields UNKNOWN.
		if((requestCode >= requestCodeBase(requesterId)) && (requestCode < requestCodeBase(requesterId + 1))) {
			int index = requestCode - requestCodeBase(requesterId);
			rc = PermissionGroup.fromIndex(index);
		}
		return rc;
	}

	private PermissionGroup resolveGroup(PermissionGroup currentGroup) {
		PermissionGroup nextGroup = nextGroup(currentGroup);
		// A group that maps to itself ends the chain; this is how older API levels stop after one
		// group.
		return (nextGroup == currentGroup) ? PermissionGroup.UNKNOWN : nextGroup;
	}

	public boolean checkPermissions(Activity activity) {
		// Returns true while a request is pending or an obligatory permission is missing. It
		// returns false only when the chain has finished and OBLIGAGORY_ID is fully granted.
		return requestIfMissing(activity, PermissionGroup.UNKNOWN);
	}

	public boolean checkGroup(Activity activity, int requestCode) {
		// A code from another requester decodes to UNKNOWN, which restarts the chain from its
		// first group.
		return requestIfMissing(activity, groupAt(activity, requestCode));
	}

	public boolean lacksOverlayPermission(Context context) {
		// Before API 23 the ordinary permission check decides; from API 23 the overlay setting
		// decides.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return ! hasPermission(context, Manifest.permission.SYSTEM_ALERT_WINDOW);
		} else {
			return ! Settings.canDrawOverlays(context);
		}
	}

	public boolean isGrantedFor(Object instance, int requestCode) {
		// Decides only from the group the code decodes to, without checking what was granted.
		for(PermissionGroup group : REQUIRED_GROUPS) {
			if(matchesGroup(instance, group, requestCode)) return true;
		}
		return false;
	}

	public boolean hasUsageStatsAccess(Context context) {
		// READ_PHONE_STATE must be granted first.
		if(lacksPermissions(context, PermissionGroup.USAGE_ID)) return false;
		// Returns before the usage-stats app-op query on versions below Lollipop.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return false;

		final AppOpsManager appOps = (AppOpsManager)context.getSystemService(Context.APP_OPS_SERVICE);
		int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName());
		// MODE_DEFAULT defers to the PACKAGE_USAGE_STATS permission; any other mode grants access
		// only if it is MODE_ALLOWED.
		if(mode == AppOpsManager.MODE_DEFAULT) {
			return hasPermission(context, Manifest.permission.PACKAGE_USAGE_STATS);
		} else {
			return (mode == AppOpsManager.MODE_ALLOWED);
		}
	}
}
