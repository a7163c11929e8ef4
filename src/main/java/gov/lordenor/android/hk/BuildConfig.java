package gov.lordenor.android.hk;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
